package arm64.instr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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

    private static boolean matches(int word, Mnemonic mnemonic) {
        InstructionDesc desc = InstructionDesc.lookup(mnemonic);
        return (word & desc.mask) == desc.value;
    }

    /** Real instruction words match their own row and not the row of a neighbouring form. */
    @Test
    public void rowsTellNeighbouringFormsApart() {
        Object[][] cases = {
            {0x14000000, Mnemonic.INST_B_BRANCH_IMM, Mnemonic.INST_B_C_CONDBRANCH}, // b .
            {0x54000001, Mnemonic.INST_B_C_CONDBRANCH, Mnemonic.INST_B_BRANCH_IMM}, // b.ne .
            {0xb8404c20, Mnemonic.INST_LDR_IMM_PRE, Mnemonic.INST_LDR_IMM_POST}, // ldr w0, [x1, #4]!
            {0xb8804c20, Mnemonic.INST_LDRSW_IMM_PRE, Mnemonic.INST_STR_LDST_IMM9_PRE}, // ldrsw x0, [x1, #4]!
            {0x110003e0, Mnemonic.INST_MOV_ADDSUB_IMM, Mnemonic.INST_MOV_LOG_SHIFT}, // mov w0, wsp
            {0x2a0103e0, Mnemonic.INST_MOV_LOG_SHIFT, Mnemonic.INST_MOV_ADDSUB_IMM}, // mov w0, w1
            {0xa8c17bfd, Mnemonic.INST_LDP_POST_INDEXED_IDST_IMM9, Mnemonic.INST_LDP_PRE_INDEXED_IDST_IMM9}, // ldp x29, x30, [sp], #16
        };
        for (Object[] c : cases) {
            assertTrue(c[1] + " row matches", matches((Integer) c[0], (Mnemonic) c[1]));
            assertEquals(c[2] + " row matches too", false, matches((Integer) c[0], (Mnemonic) c[2]));
        }
    }

    @Test
    public void lookupOfNullThrows() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> InstructionDesc.lookup(null));
        assertEquals("no description for null", e.getMessage());
    }
}
