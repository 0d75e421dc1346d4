package arm64.instr;

import org.junit.Test;

/**
 * Prints the registered form of each mnemonic named by -Dmnemonics (comma-separated), or of a few.
 */
public class LookupExample {

    @Test
    public void run() {
        String names = System.getProperty("mnemonics", "INST_ADD_ADDSUB_IMM,INST_ADRP_PCRELADDR,INST_RET_BRANCH_REG");
        for (String name : names.split(",")) {
            try {
                InstructionDesc desc = InstructionDesc.lookup(Mnemonic.valueOf(name.trim()));
                System.out.printf("%s value=0x%08x mask=0x%08x class=%s%n",
                        desc.mnemonic, desc.value, desc.mask, desc.encodingClass);
            } catch (IllegalArgumentException e) {
                System.out.println(name.trim() + ": " + e.getMessage());
            }
        }
    }
}
