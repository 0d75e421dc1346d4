package arm64.instr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class InstructionDescTest {

    @Test
    public void lookupGivesTheRegisteredForm() {
        InstructionDesc adrp = InstructionDesc.lookup(Mnemonic.INST_ADRP_PCRELADDR);
        assertEquals(-1879048192, adrp.value);
        assertEquals(-1627389952, adrp.mask);
        assertSame(EncodingClass.pcreladdr, adrp.encodingClass);
        // Every mnemonic has its own row, even where rows share value and mask (LSL and LSLV).
        for (Mnemonic mnemonic : Mnemonic.values()) {
            assertSame(mnemonic, InstructionDesc.lookup(mnemonic).mnemonic);
        }
    }

    @Test
    public void lookupOfNullThrows() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> InstructionDesc.lookup(null));
        assertEquals("no description for null", e.getMessage());
    }
}
