/*
 * Holds a fixed catalogue of AArch64 instruction forms and hands them out by mnemonic. Each form
 * pairs a Mnemonic constant with a 32-bit value, a 32-bit mask and an EncodingClass. The catalogue
 * is built once, while the class initializes: evaluating the table initializer calls register for
 * every row, and register both constructs the descriptor and files it in the enum-keyed map. After
 * that the map is only read, through lookup, which turns an unknown mnemonic into an
 * IllegalArgumentException rather than a null. The two static fields must stay in their current
 * order, because the map has to exist before the first row registers itself.
 */
package arm64.instr;

import java.util.EnumMap;
import java.util.Map;

/**
 * One immutable instruction form. Its four package-private final fields are set once in the
 * constructor and never reassigned, so a descriptor cannot change after it is built and can be
 * shared freely between callers and threads. Code in the arm64.instr package reads the fields
 * directly. Code outside the package cannot read them and can only obtain descriptors through
 * lookup. Because the class is final it cannot be subclassed, so every descriptor held by the map
 * is exactly this type.
 */
public final class InstructionDesc {

  /**
   * Index from mnemonic to descriptor, filled only as a side effect of building table. It must
   * stay declared above table. Java runs static field initializers in textual order, so if table
   * came first, register would call put on a still-null map. Class initialization would then fail
   * with ExceptionInInitializerError, and every later use of the class would throw
   * NoClassDefFoundError. EnumMap keeps its values in an array indexed by enum ordinal, so get and
   * put are constant-time. It rejects a null key on put, so a row with a null mnemonic would also
   * abort initialization.
   */
  private static final Map<Mnemonic, InstructionDesc> byMnemonic =
      new EnumMap<Mnemonic, InstructionDesc>(Mnemonic.class);

  /**
   * Key under which this descriptor is filed in byMnemonic, and the only field that tells apart
   * rows carrying identical value and mask. Examples are the ASR and ASRV dp_2src rows, or the AT,
   * DC, IC, SYS and TLBI rows, which all repeat the same pair. Because the map is keyed on this
   * field alone, two rows naming the same constant would leave only the later one reachable
   * through lookup.
   */
  final Mnemonic mnemonic;

  /**
   * Fixed bit pattern of the 32-bit instruction word, copied unchanged from the row's Value
   * column. It is held as a signed Java int, so a row whose literal is negative, such as the ADRP
   * or BL rows, simply has bit 31 set. Readers that want the unsigned form must widen it
   * themselves, for example with Integer.toUnsignedLong.
   */
  final int value;

  /**
   * Companion bit pattern from the row's Mask column, also a signed int and stored verbatim.
   * Nothing in this class checks that value and mask are consistent with each other, or that rows
   * sharing a mnemonic family agree. A mistyped literal in either column is accepted silently at
   * initialization and surfaces only in whatever code reads the pair.
   */
  final int mask;

  /**
   * Encoding class label for the row. Many rows share the same label; for example condbranch is
   * used by the generic B.<cond> row and by every fixed-condition B.xx row. This class only stores
   * the label and never inspects it, so choosing the right class for a new row is entirely the
   * author's responsibility.
   */
  final EncodingClass encodingClass;

  /**
   * Every instruction form the catalogue knows, one register call per row, each followed by a
   * comment giving its assembly pattern as the header line lays out. The array is created during
   * class initialization. Building it matters for its side effect: each register call files the
   * descriptor in byMnemonic before returning it for its slot, so the array and the map hold the
   * same objects. Rows are roughly alphabetical, but lookup does not depend on that order because
   * it goes through the map. To add a form, add a Mnemonic constant and a row here; a constant
   * with no row makes lookup throw. The last row has no trailing comma, so appending a row means
   * adding one to it.
   */
  private static final InstructionDesc[] table = new InstructionDesc[]{
      //  Mnemonic	Value	Mask	EncodingClass	|	Asm Pattern
      register(Mnemonic.INST_ADC_ADDSUB_CARRY, 436207616, 2145451008, EncodingClass.addsub_carry),
      //  'ADC<c> <Rd>, <Rn>, <Rm>'
      register(Mnemonic.INST_ADCS_ADDSUB_CARRY, 973078528, 2145451008, EncodingClass.addsub_carry),
      //  'ADCS <Rd>, <Rn>, <Rm>'
      register(Mnemonic.INST_ADD_ADDSUB_IMM, 285212672, 2130706432, EncodingClass.addsub_imm),
      //  'ADD <Xd|SP>, <Xn|SP>, #<imm>{, <shift>}'
      register(Mnemonic.INST_ADD_ADDSUB_SHIFT, 184549376, 2132803584, EncodingClass.addsub_shift),
      //  'ADD <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_ADDS_ADDSUB_IMM, 822083584, 2130706432, EncodingClass.addsub_imm),
      //  'ADDS <Xd>, <Xn|SP>, #<imm>{, <shift>}'
      register(Mnemonic.INST_ADD_EXT_ADDSUB_EXT, 186646528, 2145386496, EncodingClass.addsub_ext),
      //  'ADD <Wd>, <Wn>, <Wm>, <extend> {#<amount>}'
      register(Mnemonic.INST_ADDS_ADDSUB_EXT, 723517440, 2145386496, EncodingClass.addsub_ext),
      //  'ADDS <Wd>, <Wn>, <Wm>, <extend> {#<amount>}'
      register(Mnemonic.INST_ADDS_ADDSUB_SHIFT, 721420288, 2132803584, EncodingClass.addsub_shift),
      //  'ADDS <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_ADR_PCRELADDR, 268435456, -1627389952, EncodingClass.pcreladdr),
      //  'ADR <Xd>, <label>'
      register(Mnemonic.INST_ADRP_PCRELADDR, -1879048192, -1627389952, EncodingClass.pcreladdr),
      //  'ADRP <Xd>, <label>'
      register(Mnemonic.INST_AND_LOG_IMM, 301989888, 2139095040, EncodingClass.log_imm),
      //  'AND <Wd|WSP>, <Wn>, #<imm>'
      register(Mnemonic.INST_AND_LOG_SHIFT, 167772160, 2132803584, EncodingClass.log_shift),
      //  'AND <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_ANDS_LOG_IMM, 1912602624, 2139095040, EncodingClass.log_imm),
      //  'ANDS <Xd>, <Xn>, #<imm>'
      register(Mnemonic.INST_ANDS_LOG_SHIFT, 1778384896, 2132803584, EncodingClass.log_shift),
      //  'ANDS <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_ASR_BITFIELD, 318767104, 2139095040, EncodingClass.bitfield),
      //  'ASR <Wd>, <Wn>, #<shift>'
      register(Mnemonic.INST_ASR_DP_2SRC, 448800768, 2145451008, EncodingClass.dp_2src),
      //  'ASR <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_ASRV_DP_2SRC, 448800768, 2145451008, EncodingClass.dp_2src),
      //  'ASRV <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_AT_IC_SYSTEM, -720896000, -524288, EncodingClass.ic_system),
      //  'AT <at_op>, <Xt>'

      //BRANCHES
      register(Mnemonic.INST_B_C_CONDBRANCH, 1409286144, -16777200, EncodingClass.condbranch),
      //  'B.<cond> <label>'

      register(Mnemonic.INST_B_BRANCH_IMM, 335544320, -67108864, EncodingClass.branch_imm),
      //  'B <label>'
      register(Mnemonic.INST_BCC_CONDBRANCH, 1409286147, -16777185, EncodingClass.condbranch),
      //  'B.CC <label>'
      register(Mnemonic.INST_BCS_CONDBRANCH, 1409286146, -16777185, EncodingClass.condbranch),
      //  'B.CS <label>'
      register(Mnemonic.INST_BEQ_CONDBRANCH, 1409286144, -16777185, EncodingClass.condbranch),
      //  'B.EQ <label>'
      register(Mnemonic.INST_BFI_BITFIELD, 855638016, 2139095040, EncodingClass.bitfield),
      //  'BFI <Wd>, <Wn>, #<lsb>, #<width>'
      register(Mnemonic.INST_BFM_BITFIELD, 855638016, 2139095040, EncodingClass.bitfield),
      //  'BFM <Wd>, <Wn>, #<immr>'
      register(Mnemonic.INST_BFXIL_BITFIELD, 855638016, 2139095040, EncodingClass.bitfield),
      //  'BFXIL <Wd>, <Wn>, #<lsb>, #<width>'
      register(Mnemonic.INST_BGE_CONDBRANCH, 1409286154, -16777185, EncodingClass.condbranch),
      //  'B.GE <label>'
      register(Mnemonic.INST_BGT_CONDBRANCH, 1409286156, -16777185, EncodingClass.condbranch),
      //  'B.GT <label>'
      register(Mnemonic.INST_BHI_CONDBRANCH, 1409286152, -16777185, EncodingClass.condbranch),
      //  'B.HI <label>'
      register(Mnemonic.INST_BHS_CONDBRANCH, 1409286146, -16777185, EncodingClass.condbranch),
      //  'B.HS <label>'
      register(Mnemonic.INST_BIC_LOG_IMM, 301989888, 2139095040, EncodingClass.log_imm),
      //  'BIC <Wd|WSP>, <Wn>, #<imm>'
      register(Mnemonic.INST_BIC_LOG_SHIFT, 169869312, 2132803584, EncodingClass.log_shift),
      //  'BIC <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_BICS_LOG_SHIFT, 1780482048, 2132803584, EncodingClass.log_shift),
      //  'BICS <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_BL_BRANCH_IMM, -1811939328, -67108864, EncodingClass.branch_imm),
      //  'BL <label>'
      register(Mnemonic.INST_BLE_CONDBRANCH, 1409286157, -16777185, EncodingClass.condbranch),
      //  'B.LE <label>'
      register(Mnemonic.INST_BLO_CONDBRANCH, 1409286147, -16777185, EncodingClass.condbranch),
      //  'B.LO <label>'
      register(Mnemonic.INST_BLR_BRANCH_REG, -700514304, -993, EncodingClass.branch_reg),
      //  'BLR <Xn>'
      register(Mnemonic.INST_BLS_CONDBRANCH, 1409286153, -16777185, EncodingClass.condbranch),
      //  'B.LS <label>'
      register(Mnemonic.INST_BLT_CONDBRANCH, 1409286155, -16777185, EncodingClass.condbranch),
      //  'B.LT <label>'
      register(Mnemonic.INST_BMI_CONDBRANCH, 1409286148, -16777185, EncodingClass.condbranch),
      //  'B.MI <label>'
      register(Mnemonic.INST_BNE_CONDBRANCH, 1409286145, -16777185, EncodingClass.condbranch),
      //  'B.NE <label>'
      register(Mnemonic.INST_BPL_CONDBRANCH, 1409286149, -16777185, EncodingClass.condbranch),
      //  'B.PL <label>'
      register(Mnemonic.INST_BR_BRANCH_REG, -702611456, -993, EncodingClass.branch_reg),
      //  'BR <Xn>'

      register(Mnemonic.INST_BRK_EXCEPTION, -736100352, -2097121, EncodingClass.exception),
      //  'BRK #<imm>'
      register(Mnemonic.INST_BVC_CONDBRANCH, 1409286151, -16777185, EncodingClass.condbranch),
      //  'B.VC <label>'
      register(Mnemonic.INST_BVS_CONDBRANCH, 1409286150, -16777185, EncodingClass.condbranch),
      //  'B.VS <label>'
      register(Mnemonic.INST_CBNZ_COMPBRANCH, 889192448, 2130706432, EncodingClass.compbranch),
      //  'CBNZ <Wt>, <label>'
      register(Mnemonic.INST_CBZ_COMPBRANCH, 872415232, 2130706432, EncodingClass.compbranch),
      //  'CBZ <Rt>, <label>'
      register(Mnemonic.INST_CCMN_CONDCMP_IMM, 977274880, 2145389584, EncodingClass.condcmp_imm),
      //  'CCMN <Wn>, #<imm>, #<nzcv>, <cond>'
      register(Mnemonic.INST_CCMN_CONDCMP_REG, 977272832, 2145389584, EncodingClass.condcmp_reg),
      //  'CCMN <Wn>, <Wm>, #<nzcv>, <cond>'
      register(Mnemonic.INST_CCMP_CONDCMP_IMM, 2051016704, 2145389584, EncodingClass.condcmp_imm),
      //  'CCMP <Wn>, #<imm>, #<nzcv>, <cond>'
      register(Mnemonic.INST_CCMP_CONDCMP_REG, 2051014656, 2145389584, EncodingClass.condcmp_reg),
      //  'CCMP <Wn>, <Wm>, #<nzcv>, <cond>'
      register(Mnemonic.INST_CINC_CONDSEL, 444597248, 2145389568, EncodingClass.condsel),
      //  'CINC <Wd>, <Wn>, <cond>'
      register(Mnemonic.INST_CINV_CONDSEL, 1518338048, 2145389568, EncodingClass.condsel),
      //  'CINV <Wd>, <Wn>, <cond>'
      register(Mnemonic.INST_CLREX_IC_SYSTEM, -721211297, -3841, EncodingClass.ic_system),
      //  'CLREX {#<imm>}'
      register(Mnemonic.INST_CLS_DP_1SRC, 1522537472, 2147482624, EncodingClass.dp_1src),
      //  'CLS <Wd>, <Wn>'
      register(Mnemonic.INST_CLZ_DP_1SRC, 1522536448, 2147482624, EncodingClass.dp_1src),
      //  'CLZ <Wd>, <Wn>'
      register(Mnemonic.INST_CMN_ADDSUB_EXT, 723517471, 2145386527, EncodingClass.addsub_ext),
      //  'CMN <Wn|WSP>, <Wm>, <extend> {#<amount>}'
      register(Mnemonic.INST_CMN_ADDSUB_IMM, 822083615, 2130706463, EncodingClass.addsub_imm),
      //  'CMN <Xn|SP>, #<imm>{, <shift>}'
      register(Mnemonic.INST_CMN_ADDSUB_SHIFT, 721420319, 2132803615, EncodingClass.addsub_shift),
      //  'CMN <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_CMP_ADDSUB_EXT, 1797259295, 2145386527, EncodingClass.addsub_ext),
      //  'CMP <Wn|WSP>, <Wm>, <extend> {#<amount>}'
      register(Mnemonic.INST_CMP_ADDSUB_IMM, 1895825439, 2130706463, EncodingClass.addsub_imm),
      //  'CMP <Xn|SP>, #<imm>{, <shift>}'
      register(Mnemonic.INST_CMP_ADDSUB_SHIFT, 1795162143, 2132803615, EncodingClass.addsub_shift),
      //  'CMP <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_CNEG_CONDSEL, 1518339072, 2145389568, EncodingClass.condsel),
      //  'CNEG <Wd>, <Wn>, <cond>'
      register(Mnemonic.INST_CSEL_CONDSEL, 444596224, 2145389568, EncodingClass.condsel),
      //  'CSEL <Wd>, <Wn>, <Wm>, <cond>'
      register(Mnemonic.INST_CSET_CONDSEL, 446629856, 2147422176, EncodingClass.condsel),
      //  'CSET <Wd>, <cond>'
      register(Mnemonic.INST_CSETM_CONDSEL, 1520370656, 2147422176, EncodingClass.condsel),
      //  'CSETM <Wd>, <cond>'
      register(Mnemonic.INST_CSINC_CONDSEL, 444597248, 2145389568, EncodingClass.condsel),
      //  'CSINC <Wd>, <Wn>, <Wm>, <cond>'
      register(Mnemonic.INST_CSINV_CONDSEL, 1518338048, 2145389568, EncodingClass.condsel),
      //  'CSINV <Wd>, <Wn>, <Wm>, <cond>'
      register(Mnemonic.INST_CSNEG_CONDSEL, 1518339072, 2145389568, EncodingClass.condsel),
      //  'CSNEG <Wd>, <Wn>, <Wm>, <cond>'
      register(Mnemonic.INST_DC_IC_SYSTEM, -720896000, -524288, EncodingClass.ic_system),
      //  'DC <dc_op>, <Xt>'
      register(Mnemonic.INST_DCPS1_EXCEPTION, -727711743, -2097121, EncodingClass.exception),
      //  'DCPS1 {#<imm>}'
      register(Mnemonic.INST_DCPS2_EXCEPTION, -727711742, -2097121, EncodingClass.exception),
      //  'DCPS2 {#<imm>}'
      register(Mnemonic.INST_DCPS3_EXCEPTION, -727711741, -2097121, EncodingClass.exception),
      //  'DCPS3 {#<imm>}'
      register(Mnemonic.INST_DMB_IC_SYSTEM, -721211201, -3841, EncodingClass.ic_system),
      //  'DMB <option>|#<imm>'
      register(Mnemonic.INST_DRPS_BRANCH_REG, -692124704, -1, EncodingClass.branch_reg),
      //  'DRPS '
      register(Mnemonic.INST_DSB_IC_SYSTEM, -721211233, -3841, EncodingClass.ic_system),
      //  'DSB <option>|#<imm>'
      register(Mnemonic.INST_EON_LOG_SHIFT, 1243611136, 2132803584, EncodingClass.log_shift),
      //  'EON <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_EOR_LOG_IMM, 1375731712, 2139095040, EncodingClass.log_imm),
      //  'EOR <Wd|WSP>, <Wn>, #<imm>'
      register(Mnemonic.INST_EOR_LOG_SHIFT, 1241513984, 2132803584, EncodingClass.log_shift),
      //  'EOR <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_ERET_BRANCH_REG, -694221856, -1, EncodingClass.branch_reg),
      //  'ERET '
      register(Mnemonic.INST_EXTR_EXTRACT, 327155712, 2141192192, EncodingClass.extract),
      //  'EXTR <Wd>, <Wn>, <Wm>, #<lsb>'
      register(Mnemonic.INST_HINT_IC_SYSTEM, -721215457, -4065, EncodingClass.ic_system),
      //  'HINT #<imm>'
      register(Mnemonic.INST_HLT_EXCEPTION, -734003200, -2097121, EncodingClass.exception),
      //  'HLT #<imm>'
      register(Mnemonic.INST_HVC_EXCEPTION, -738197502, -2097121, EncodingClass.exception),
      //  'HVC #<imm>'
      register(Mnemonic.INST_IC_IC_SYSTEM, -720896000, -524288, EncodingClass.ic_system),
      //  'IC <op1>, <Xt>'
      register(Mnemonic.INST_ISB_IC_SYSTEM, -721211169, -3841, EncodingClass.ic_system),
      //  'ISB{<option>|#<imm>}'
      register(Mnemonic.INST_LDAR_LDSTEXCL, -1998586880, -1075806208, EncodingClass.ldstexcl),
      //  'LDAR <Xt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDARB_LDSTEXCL, 148896768, -2064384, EncodingClass.ldstexcl),
      //  'LDARB <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDARH_LDSTEXCL, 1222638592, -2064384, EncodingClass.ldstexcl),
      //  'LDARH <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDAXP_LDSTEXCL, -2004910080, -1075806208, EncodingClass.ldstexcl_op3),
      //  'LDAXP <Wt1>, <Wt2>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDAXR_LDSTEXCL, -2006975488, -1075806208, EncodingClass.ldstexcl),
      //  'LDAXR <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDAXRB_LDSTEXCL, 140508160, -2064384, EncodingClass.ldstexcl),
      //  'LDAXRB <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDAXRH_LDSTEXCL, 1214249984, -2064384, EncodingClass.ldstexcl),
      //  'LDAXRH <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDNP_LDSTNAPAIR_OFFS, 675282944, 2143289344, EncodingClass.ldstnapair_offs),
      //  'LDNP <Wt1>, <Wt2>, [<Xn|SP>{,#<imm>}]'
      register(Mnemonic.INST_LDNP_LDSTNAPAIR_OFFS_V, 742391808, 1069547520, EncodingClass.ldstnapair_offs),
      //  'LDNP <St1>, <St2>, [<Xn|SP>{,#<imm>}]'
      register(Mnemonic.INST_LDP_POST_INDEXED_IDST_IMM9, 683671552, 2143289344, EncodingClass.ldst_imm9_2reg),
      //  'LDP <Wt1>, <Wt2>, [<Xn|SP>],#<imm>'
      register(Mnemonic.INST_LDP_PRE_INDEXED_IDST_IMM9, 700448768, 2143289344, EncodingClass.ldst_imm9_2reg),
      //  'LDP <Wt1>, <Wt2>, [<Xn|SP>,#<imm>]!'
      register(Mnemonic.INST_LDP_LDSTPAIR_OFF_LDST_POS, 692060160, 2143289344, EncodingClass.ldst_pos_2reg),
      //  'LDP <Wt1>, <Wt2>, [<Xn|SP>{,#<imm>}]'
      register(Mnemonic.INST_LDPSW_POST_INDEXED, 1757413376, -4194304, EncodingClass.ldstpair_indexed),
      //  'LDPSW <Xt1>, <Xt2>, [<Xn|SP>], #<imm>'
      register(Mnemonic.INST_LDPSW_PRE_INDEXED, 1774190592, -4194304, EncodingClass.ldstpair_indexed),
      //  'LDPSW <Xt1>, <Xt2>, [<Xn|SP>, #<imm>]!'
      register(Mnemonic.INST_LDPSW_OFF, 1765801984, -4194304, EncodingClass.ldstpair_off),
      //  'LDPSW <Xt1>, <Xt2>, [<Xn|SP>{, #<imm>}]'
      register(Mnemonic.INST_LDR_IMM_POST, -1203764224, -1075835904, EncodingClass.ldst_imm9),
      //  'LDR <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_LDR_IMM_PRE, -1203762176, -1075835904, EncodingClass.ldst_imm9),
      //  'LDR <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_LDR_IMM_OFF, -1186988032, -1077936128, EncodingClass.ldst_pos),
      //  'LDR <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_LDR_REG, -1201666048, -1075835904, EncodingClass.ldst_regoff),
      //  'LDR <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_LDR_LOADLIT, 402653184, -1090519040, EncodingClass.loadlit),
      //  'LDR <Wt>, <label>'
      register(Mnemonic.INST_LDRB_IMM_POST, 943719424, -2094080, EncodingClass.ldst_imm9),
      //  'LDRB <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_LDRB_IMM_PRE, 943721472, -2094080, EncodingClass.ldst_imm9),
      //  'LDRB <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_LDRB_IMM_OFF, 960495616, -4194304, EncodingClass.ldst_pos),
      //  'LDRB <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_LDRB_REG, 945817600, -2094080, EncodingClass.ldst_regoff),
      //  'LDRB <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_LDRH_IMM_POST, 2017461248, -2094080, EncodingClass.ldst_imm9),
      //  'LDRH <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_LDRH_IMM_PRE, 2017463296, -2094080, EncodingClass.ldst_imm9),
      //  'LDRH <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_LDRH_IMM_OFF, 2034237440, -4194304, EncodingClass.ldst_pos),
      //  'LDRH <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_LDRH_REG, 2019559424, -2094080, EncodingClass.ldst_regoff),
      //  'LDRH <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_LDRSB_IMM_POST, 947913728, -6288384, EncodingClass.ldst_imm9),
      //  'LDRSB <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_LDRSB_IMM_PRE, 947915776, -6288384, EncodingClass.ldst_imm9),
      //  'LDRSB <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_LDRSB_IMM_OFF, 964689920, -8388608, EncodingClass.ldst_pos),
      //  'LDRSB <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_LDRSB_REG, 950011904, -6288384, EncodingClass.ldst_regoff),
      //  'LDRSB <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_LDRSH_IMM_POST, 2021655552, -6288384, EncodingClass.ldst_imm9),
      //  'LDRSH <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_LDRSH_IMM_PRE, 2021657600, -6288384, EncodingClass.ldst_imm9),
      //  'LDRSH <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_LDRSH_IMM_OFF, 2038431744, -8388608, EncodingClass.ldst_pos),
      //  'LDRSH <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_LDRSH_REG, 2023753728, -6288384, EncodingClass.ldst_regoff),
      //  'LDRSH <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_LDRSW_IMM_POST, -1199569920, -2094080, EncodingClass.ldst_imm9),
      //  'LDRSW <Xt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_LDRSW_IMM_PRE, -1199567872, -2094080, EncodingClass.ldst_imm9),
      //  'LDRSW <Xt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_LDRSW_IMM_OFF, -1182793728, -4194304, EncodingClass.ldst_pos),
      //  'LDRSW <Xt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_LDRSW_REG, -1197471744, -2094080, EncodingClass.ldst_regoff),
      //  'LDRSW <Xt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_LDRSW_LOADLIT, -1744830464, -16777216, EncodingClass.loadlit),
      //  'LDRSW <Xt>, <label>'
      register(Mnemonic.INST_LDTR_LDST_UNPRIV, -1203763200, -1075835904, EncodingClass.ldst_unpriv),
      //  'LDTR <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDTRB_LDST_UNPRIV, 943720448, -2094080, EncodingClass.ldst_unpriv),
      //  'LDTRB <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDTRH_LDST_UNPRIV, 2017462272, -2094080, EncodingClass.ldst_unpriv),
      //  'LDTRH <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDTRSB_LDST_UNPRIV, 947914752, -6288384, EncodingClass.ldst_unpriv),
      //  'LDTRSB <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDTRSH_LDST_UNPRIV, 2021656576, -6288384, EncodingClass.ldst_unpriv),
      //  'LDTRSH <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDTRSW_LDST_UNPRIV, -1199568896, -2094080, EncodingClass.ldst_unpriv),
      //  'LDTRSW <Xt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDUR_LDST_UNSCALED, 1010827264, 1063259136, EncodingClass.ldst_unscaled),
      //  'LDUR <St>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDUR_LDST_UNSCALED_X, -1203765248, -1075835904, EncodingClass.ldst_unscaled),
      //  'LDUR <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDURB_LDST_UNSCALED, 943718400, -2094080, EncodingClass.ldst_unscaled),
      //  'LDURB <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDURH_LDST_UNSCALED, 2017460224, -2094080, EncodingClass.ldst_unscaled),
      //  'LDURH <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDURSB_LDST_UNSCALED, 947912704, -6288384, EncodingClass.ldst_unscaled),
      //  'LDURSB <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDURSH_LDST_UNSCALED, 2021654528, -6288384, EncodingClass.ldst_unscaled),
      //  'LDURSH <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDURSW_LDST_UNSCALED, -1199570944, -2094080, EncodingClass.ldst_unscaled),
      //  'LDURSW <Xt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_LDXP_LDSTEXCL, -2004942848, -1075806208, EncodingClass.ldstexcl_op3),
      //  'LDXP <Wt1>, <Wt2>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDXR_LDSTEXCL, -2007008256, -1075806208, EncodingClass.ldstexcl),
      //  'LDXR <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDXRB_LDSTEXCL, 140475392, -2064384, EncodingClass.ldstexcl),
      //  'LDXRB <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LDXRH_LDSTEXCL, 1214217216, -2064384, EncodingClass.ldstexcl),
      //  'LDXRH <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_LSL_BITFIELD, 1392508928, 2139095040, EncodingClass.bitfield),
      //  'LSL <Wd>, <Wn>, #<shift>'
      register(Mnemonic.INST_LSL_DP_2SRC, 448798720, 2145451008, EncodingClass.dp_2src),
      //  'LSL <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_LSLV_DP_2SRC, 448798720, 2145451008, EncodingClass.dp_2src),
      //  'LSLV <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_LSR_BITFIELD, 1392508928, 2139095040, EncodingClass.bitfield),
      //  'LSR <Wd>, <Wn>, #<shift>'
      register(Mnemonic.INST_LSR_DP_2SRC, 448799744, 2145451008, EncodingClass.dp_2src),
      //  'LSR <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_LSRV_DP_2SRC, 448799744, 2145451008, EncodingClass.dp_2src),
      //  'LSRV <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_MADD_DP_3SRC, 452984832, 2145419264, EncodingClass.dp_3src),
      //  'MADD <Wd>, <Wn>, <Wm>, <Wa>'
      register(Mnemonic.INST_MNEG_DP_3SRC, 453049344, 2145451008, EncodingClass.dp_3src),
      //  'MNEG <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_MOV_ADDSUB_IMM, 285212672, 2147482624, EncodingClass.addsub_imm),
      //  'MOV <Wd|WSP>, #<imm>'
      register(Mnemonic.INST_MOV_LOG_IMM, 838861792, 2139096032, EncodingClass.log_imm),
      //  'MOV <Wd|WSP>, #<imm>'
      register(Mnemonic.INST_MOV_LOG_SHIFT, 704644064, 2132804576, EncodingClass.log_shift),
      //  'MOV <Wd>, <Wm>'
      register(Mnemonic.INST_MOV_MOVEWIDE, 310378496, 2139095040, EncodingClass.movewide),
      //  'MOV <Wd>, #<imm>'
      register(Mnemonic.INST_MOV_MOVEWIDE_X, 1384120320, 2139095040, EncodingClass.movewide),
      //  'MOV <Xd>, #<imm>'
      register(Mnemonic.INST_MOVK_MOVEWIDE, 1920991232, 2139095040, EncodingClass.movewide),
      //  'MOVK <Wd>, #<imm>{, LSL #<shift>}'
      register(Mnemonic.INST_MOVN_MOVEWIDE, 310378496, 2139095040, EncodingClass.movewide),
      //  'MOVN <Wd>, #<imm>{, LSL #<shift>}'
      register(Mnemonic.INST_MOVZ_MOVEWIDE, 1384120320, 2139095040, EncodingClass.movewide),
      //  'MOVZ <Wd>, #<imm>{, LSL #<shift>}'
      register(Mnemonic.INST_MRS_IC_SYSTEM, -718274560, -1048576, EncodingClass.ic_system),
      //  'MRS <Xt>, (<systemreg>|S<op0>_<op1>_<Cn>_<Cm>_<op2>)'
      register(Mnemonic.INST_MSR_IC_SYSTEM, -721403873, -462817, EncodingClass.ic_system),
      //  'MSR (<systemreg>| S<op0>_<op1>_<Cn>_<Cm>_<op2>), <Xt>'
      register(Mnemonic.INST_MSR_IC_SYSTEM_X, -720371712, -1048576, EncodingClass.ic_system),
      //  'MSR <pstatefield>, #<imm>'
      register(Mnemonic.INST_MSUB_DP_3SRC, 453017600, 2145419264, EncodingClass.dp_3src),
      //  'MSUB <Wd>, <Wn>, <Wm>, <Wa>'
      register(Mnemonic.INST_MUL_DP_3SRC, 453016576, 2145451008, EncodingClass.dp_3src),
      //  'MUL <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_MVN_LOG_SHIFT, 706741216, 2132804576, EncodingClass.log_shift),
      //  'MVN <Wd>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_NEG_ADDSUB_SHIFT, 1258292192, 2132804576, EncodingClass.addsub_shift),
      //  'NEG <Wd>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_NEGS_ADDSUB_SHIFT, 1795163104, 2132804576, EncodingClass.addsub_shift),
      //  'NEGS <Wd>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_NGC_ADDSUB_CARRY, 1509950432, 2145452000, EncodingClass.addsub_carry),
      //  'NGC <Wd>, <Wm>'
      register(Mnemonic.INST_NGCS_ADDSUB_CARRY, 2046821344, 2145452000, EncodingClass.addsub_carry),
      //  'NGCS <Wd>, <Wm>'
      register(Mnemonic.INST_NOP_IC_SYSTEM, -721215457, -1, EncodingClass.ic_system),
      //  'NOP'
      register(Mnemonic.INST_ORN_LOG_SHIFT, 706740224, 2132803584, EncodingClass.log_shift),
      //  'ORN <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_ORR_LOG_IMM, 838860800, 2139095040, EncodingClass.log_imm),
      //  'ORR <Wd|WSP>, <Wn>, #<imm>'
      register(Mnemonic.INST_ORR_LOG_SHIFT, 704643072, 2132803584, EncodingClass.log_shift),
      //  'ORR <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_PRFM_LDST_POS__IMMEDIATE, -109051904, -4194304, EncodingClass.ldst_pos),
      //  'PRFM <prfop>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_PRFM_LDST_REGOFF__REGISTER, -123729920, -2094080, EncodingClass.ldst_regoff),
      //  'PRFM <prfop>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_PRFM_LOADLIT__LITERAL, -671088640, -16777216, EncodingClass.loadlit),
      //  'PRFM <prfop>, <label>'
      register(Mnemonic.INST_PRFUM_LDST_UNSCALED, -125829120, -2094080, EncodingClass.ldst_unscaled),
      //  'PRFUM <prfop>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_RBIT_DP_1SRC, 1522532352, 2147482624, EncodingClass.dp_1src),
      //  'RBIT <Wd>, <Wn>'
      register(Mnemonic.INST_RET_BRANCH_REG, -698417152, -993, EncodingClass.branch_reg),
      //  'RET {<Xn>}'
      register(Mnemonic.INST_REV_DP_1SRC, 1522534400, -1024, EncodingClass.dp_1src),
      //  'REV <Wd>, <Wn>'
      register(Mnemonic.INST_REV_DP_1SRC_X, -624948224, 2147482624, EncodingClass.dp_1src),
      //  'REV <Xd>, <Xn>'
      register(Mnemonic.INST_REV16_DP_1SRC, 1522533376, 2147482624, EncodingClass.dp_1src),
      //  'REV16 <Wd>, <Wn>'
      register(Mnemonic.INST_REV32_DP_1SRC, -624949248, -1024, EncodingClass.dp_1src),
      //  'REV32 <Xd>, <Xn>'
      register(Mnemonic.INST_ROR_DP_2SRC, 448801792, 2145451008, EncodingClass.dp_2src),
      //  'ROR <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_ROR_EXTRACT, 327155712, 2141192192, EncodingClass.extract),
      //  'ROR <Wd>, <Ws>, #<shift>'
      register(Mnemonic.INST_RORV_DP_2SRC, 448801792, 2145451008, EncodingClass.dp_2src),
      //  'RORV <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_SBC_ADDSUB_CARRY, 1509949440, 2145451008, EncodingClass.addsub_carry),
      //  'SBC <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_SBCS_ADDSUB_CARRY, 2046820352, 2145451008, EncodingClass.addsub_carry),
      //  'SBCS <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_SBFIZ_BITFIELD, 318767104, 2139095040, EncodingClass.bitfield),
      //  'SBFIZ <Wd>, <Wn>, #<lsb>, #<width>'
      register(Mnemonic.INST_SBFM_BITFIELD, 318767104, 2139095040, EncodingClass.bitfield),
      //  'SBFM <Wd>, <Wn>, #<immr>'
      register(Mnemonic.INST_SBFX_BITFIELD, 318767104, 2139095040, EncodingClass.bitfield),
      //  'SBFX <Wd>, <Wn>, #<lsb>, #<width>'
      register(Mnemonic.INST_SDIV_DP_2SRC, 448793600, 2145451008, EncodingClass.dp_2src),
      //  'SDIV <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_SEV_IC_SYSTEM, -721215329, -1, EncodingClass.ic_system),
      //  'SEV'
      register(Mnemonic.INST_SEVL_IC_SYSTEM, -721215297, -1, EncodingClass.ic_system),
      //  'SEVL'
      register(Mnemonic.INST_SMADDL_DP_3SRC, -1692401664, -2064384, EncodingClass.dp_3src),
      //  'SMADDL <Xd>, <Wn>, <Wm>, <Xa>'
      register(Mnemonic.INST_SMC_EXCEPTION, -738197501, -2097121, EncodingClass.exception),
      //  'SMC #<imm>'
      register(Mnemonic.INST_SMNEGL_DP_3SRC, -1692337152, -2032640, EncodingClass.dp_3src),
      //  'SMNEGL <Xd>, <Wn>, <Wm>'
      register(Mnemonic.INST_SMSUBL_DP_3SRC, -1692368896, -2064384, EncodingClass.dp_3src),
      //  'SMSUBL <Xd>, <Wn>, <Wm>, <Xa>'
      register(Mnemonic.INST_SMULH_DP_3SRC, -1690272768, -2064384, EncodingClass.dp_3src),
      //  'SMULH <Xd>, <Xn>, <Xm>'
      register(Mnemonic.INST_SMULL_DP_3SRC, -1692369920, -2032640, EncodingClass.dp_3src),
      //  'SMULL <Xd>, <Wn>, <Wm>'
      register(Mnemonic.INST_STLR_LDSTEXCL, -2002781184, -1075806208, EncodingClass.ldstexcl),
      //  'STLR <Xt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STLRB_LDSTEXCL, 144702464, -2064384, EncodingClass.ldstexcl),
      //  'STLRB <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STLRH_LDSTEXCL, 1218444288, -2064384, EncodingClass.ldstexcl),
      //  'STLRH <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STLXP_LDSTEXCL, -2011136000, -1075806208, EncodingClass.ldstexcl_op4),
      //  'STLXP <Ws>, <Wt1>, <Wt2>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STLXR_LDSTEXCL, -2013201408, -1075806208, EncodingClass.ldstexcl_op3),
      //  'STLXR <Ws>, <Xt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STLXRB_LDSTEXCL, 134282240, -2064384, EncodingClass.ldstexcl_op3),
      //  'STLXRB <Ws>, <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STLXRH_LDSTEXCL, 1208024064, -2064384, EncodingClass.ldstexcl_op3),
      //  'STLXRH <Ws>, <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STNP_LDSTNAPAIR_OFFS, 671088640, 2143289344, EncodingClass.ldstnapair_offs),
      //  'STNP <Wt1>, <Wt2>, [<Xn|SP>{,#<imm>}]'
      register(Mnemonic.INST_STNP_LDSTNAPAIR_OFFS_X, 738197504, 1069547520, EncodingClass.ldstnapair_offs),
      //  'STNP <St1>, <St2>, [<Xn|SP>{,#<imm>}]'
      register(Mnemonic.INST_STP_LDSTPAIR_INDEXED_POST, 679477248, 2143289344, EncodingClass.ldstpair_indexed),
      //  'STP <Wt1>, <Wt2>, [<Xn|SP>], #<imm>'
      register(Mnemonic.INST_STP_LDSTPAIR_INDEXED_PRE, 696254464, 2143289344, EncodingClass.ldstpair_indexed),
      //  'STP <Wt1>, <Wt2>, [<Xn|SP>, #<imm>]!'
      register(Mnemonic.INST_STP_LDSTPAIR_OFF, 687865856, 2143289344, EncodingClass.ldstpair_off),
      //  'STP <Wt1>, <Wt2>, [<Xn|SP>{, #<imm>}]'
      register(Mnemonic.INST_STR_LDST_IMM9_PRE, -1207956480, -1075835904, EncodingClass.ldst_imm9),
      //  'STR <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_STR_LDST_IMM9_POST, -1207958528, -1075835904, EncodingClass.ldst_imm9),
      //  'STR <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_STR_LDST_POS, -1191182336, -1077936128, EncodingClass.ldst_pos),
      //  'STR <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_STR_LDST_REGOFF, -1205860352, -1075835904, EncodingClass.ldst_regoff),
      //  'STR <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_STRB_LDST_IMM9_POST, 939525120, -2094080, EncodingClass.ldst_imm9),
      //  'STRB <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_STRB_LDST_OFFSET, 956301312, -4194304, EncodingClass.ldst_pos),
      //  'STRB <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_STRB_LDST_REGOFF, 941623296, -2094080, EncodingClass.ldst_regoff),
      //  'STRB <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_STRB_LDST_PRE, 939527168, -2094080, EncodingClass.ldst_imm9),
      //  'STRB <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_STRH_LDST_IMM_PRE, 2013268992, -2094080, EncodingClass.ldst_imm9),
      //  'STRH <Wt>, [<Xn|SP>, #<simm>]!'
      register(Mnemonic.INST_STRH_LDST_IMM_POST, 2013266944, -2094080, EncodingClass.ldst_imm9),
      //  'STRH <Wt>, [<Xn|SP>], #<simm>'
      register(Mnemonic.INST_STRH_LDST_IMM_OFF, 2030043136, -4194304, EncodingClass.ldst_pos),
      //  'STRH <Wt>, [<Xn|SP>{, #<pimm>}]'
      register(Mnemonic.INST_STRH_LDST_REGOFF, 2015365120, -2094080, EncodingClass.ldst_regoff),
      //  'STRH <Wt>, [<Xn|SP>, (<Wm>|<Xm>){, <extend> {<amount>}}]'
      register(Mnemonic.INST_STTR_LDST_UNPRIV, -1207957504, -1075835904, EncodingClass.ldst_unpriv),
      //  'STTR <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STTRB_LDST_UNPRIV, 939526144, -2094080, EncodingClass.ldst_unpriv),
      //  'STTRB <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STTRH_LDST_UNPRIV, 2013267968, -2094080, EncodingClass.ldst_unpriv),
      //  'STTRH <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STUR_LDST_UNSCALED, 1006632960, 1063259136, EncodingClass.ldst_unscaled),
      //  'STUR <St>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STUR_LDST_UNSCALED_X, -1207959552, -1075835904, EncodingClass.ldst_unscaled),
      //  'STUR <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STURB_LDST_UNSCALED, 939524096, -2094080, EncodingClass.ldst_unscaled),
      //  'STURB <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STURH_LDST_UNSCALED, 2013265920, -2094080, EncodingClass.ldst_unscaled),
      //  'STURH <Wt>, [<Xn|SP>{, #<simm>}]'
      register(Mnemonic.INST_STXP_LDSTEXCL, -2011168768, -1075806208, EncodingClass.ldstexcl_op4),
      //  'STXP <Ws>, <Wt1>, <Wt2>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STXR_LDSTEXCL, -2013234176, -1075806208, EncodingClass.ldstexcl_op3),
      //  'STXR <Ws>, <Xt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STXRB_LDSTEXCL, 134249472, -2064384, EncodingClass.ldstexcl_op3),
      //  'STXRB <Ws>, <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_STXRH_LDSTEXCL, 1207991296, -2064384, EncodingClass.ldstexcl_op3),
      //  'STXRH <Ws>, <Wt>, [<Xn|SP>{,#0}]'
      register(Mnemonic.INST_SUB_ADDSUB_EXT, 1260388352, 2145386496, EncodingClass.addsub_ext),
      //  'SUB <Wd>, <Wn>, <Wm>, <extend> {#<amount>}'
      register(Mnemonic.INST_SUB_ADDSUB_IMM, 1358954496, 2130706432, EncodingClass.addsub_imm),
      //  'SUB <Xd|SP>, <Xn|SP>, #<imm>{, <shift>}'
      register(Mnemonic.INST_SUB_ADDSUB_SHIFT, 1258291200, 2132803584, EncodingClass.addsub_shift),
      //  'SUB <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_SUBS_ADDSUB_EXT, 1797259264, 2145386496, EncodingClass.addsub_ext),
      //  'SUBS <Wd>, <Wn>, <Wm>, <extend> {#<amount>}'
      register(Mnemonic.INST_SUBS_ADDSUB_IMM, 1895825408, 2130706432, EncodingClass.addsub_imm),
      //  'SUBS <Xd>, <Xn|SP>, #<imm>{, <shift>}'
      register(Mnemonic.INST_SUBS_ADDSUB_SHIFT, 1795162112, 2132803584, EncodingClass.addsub_shift),
      //  'SUBS <Wd>, <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_SVC_EXCEPTION, -738197503, -2097121, EncodingClass.exception),
      //  'SVC #<imm>'
      register(Mnemonic.INST_SXTB_BITFIELD, 318774272, 2143288320, EncodingClass.bitfield),
      //  'SXTB <Wd>, <Wn>'
      register(Mnemonic.INST_SXTH_BITFIELD, 318782464, 2143288320, EncodingClass.bitfield),
      //  'SXTH <Wd>, <Wn>'
      register(Mnemonic.INST_SXTW_BITFIELD, -1824490496, -1024, EncodingClass.bitfield),
      //  'SXTW <Wd>, <Wn>'
      register(Mnemonic.INST_SYS_IC_SYSTEM, -720896000, -524288, EncodingClass.ic_system),
      //  'SYS #<op1>, <Cn>, <Cm>, #<op2>{, <Xt>}'
      register(Mnemonic.INST_SYSL_IC_SYSTEM, -718798848, -524288, EncodingClass.ic_system),
      //  'SYSL <Xt>, #<op1>, <Cn>, <Cm>, #<op2>'
      register(Mnemonic.INST_TBNZ_TESTBRANCH, 922746880, 2130706432, EncodingClass.testbranch),
      //  'TBNZ <Xn|Wn>, #<imm>, <label>'
      register(Mnemonic.INST_TBZ_TESTBRANCH, 905969664, 2130706432, EncodingClass.testbranch),
      //  'TBZ <Xn|Wn>, #<imm>, <label>'
      register(Mnemonic.INST_TLBI_IC_SYSTEM, -720896000, -524288, EncodingClass.ic_system),
      //  'TLBI <tlbi_op>, {<Xt>}'
      register(Mnemonic.INST_TST_LOG_IMM, 1912602655, 2139095071, EncodingClass.log_imm),
      //  'TST <Wn>, #<imm>'
      register(Mnemonic.INST_TST_LOG_SHIFT, 1778384927, 2132803615, EncodingClass.log_shift),
      //  'TST <Wn>, <Wm>{, <shift> #<amount>}'
      register(Mnemonic.INST_UBFIZ_BITFIELD, 1392508928, 2139095040, EncodingClass.bitfield),
      //  'UBFIZ <Wd>, <Wn>, #<lsb>, #<width>'
      register(Mnemonic.INST_UBFM_BITFIELD, 1392508928, 2139095040, EncodingClass.bitfield),
      //  'UBFM <Wd>, <Wn>, #<immr>'
      register(Mnemonic.INST_UBFX_BITFIELD, 1392508928, 2139095040, EncodingClass.bitfield),
      //  'UBFX <Wd>, <Wn>, #<lsb>, #<width>'
      register(Mnemonic.INST_UDIV_DP_2SRC, 448792576, 2145451008, EncodingClass.dp_2src),
      //  'UDIV <Wd>, <Wn>, <Wm>'
      register(Mnemonic.INST_UMADDL_DP_3SRC, -1684013056, -2064384, EncodingClass.dp_3src),
      //  'UMADDL <Xd>, <Wn>, <Wm>, <Xa>'
      register(Mnemonic.INST_UMNEGL_DP_3SRC, -1683948544, -2032640, EncodingClass.dp_3src),
      //  'UMNEGL <Xd>, <Wn>, <Wm>'
      register(Mnemonic.INST_UMSUBL_DP_3SRC, -1683980288, -2064384, EncodingClass.dp_3src),
      //  'UMSUBL <Xd>, <Wn>, <Wm>, <Xa>'
      register(Mnemonic.INST_UMULH_DP_3SRC, -1681884160, -2064384, EncodingClass.dp_3src),
      //  'UMULH <Xd>, <Xn>, <Xm>'
      register(Mnemonic.INST_UMULL_DP_3SRC, -1683981312, -2032640, EncodingClass.dp_3src),
      //  'UMULL <Xd>, <Wn>, <Wm>'
      register(Mnemonic.INST_UXTB_BITFIELD, 1392516096, -1024, EncodingClass.bitfield),
      //  'UXTB <Wd>, <Wn>'
      register(Mnemonic.INST_UXTH_BITFIELD, 1392524288, -1024, EncodingClass.bitfield),
      //  'UXTH <Wd>, <Wn>'
      register(Mnemonic.INST_UXTW_LOG_SHIFT, -750748672, 2132804576, EncodingClass.bitfield),
      //  'UXTW <Wd>, <Wn>'
      register(Mnemonic.INST_WFE_IC_SYSTEM, -721215393, -1, EncodingClass.ic_system),
      //  'WFE'
      register(Mnemonic.INST_WFI_IC_SYSTEM, -721215361, -1, EncodingClass.ic_system),
      //  'WFI'
      register(Mnemonic.INST_YIELD_IC_SYSTEM, -721215425, -1, EncodingClass.ic_system)
      //  'YIELD'
  };

  /**
   * Copies its four arguments into the final fields with no validation and no defensive work. A
   * descriptor created by calling this constructor directly, from elsewhere in the package, is not
   * entered into byMnemonic. Such a descriptor can never be returned by lookup; only descriptors
   * created through register become visible there.
   */
  InstructionDesc(Mnemonic mnemonic, int value, int mask, EncodingClass ec) {
    // A null mnemonic is accepted at this point. A null key would only fail later, when register
    // passes it to EnumMap.put, which throws NullPointerException during class initialization.
    this.mnemonic = mnemonic;
    // Stored exactly as written in the row. Value is not pre-masked or otherwise normalized, so a
    // descriptor reports precisely the literal found in the table.
    this.value = value;
    this.mask = mask;
    // The parameter ec ends up in encodingClass. Null is not rejected and would reach any reader
    // of that field unchanged.
    this.encodingClass = ec;
  }

  /**
   * Creates one descriptor, records it under its mnemonic, and returns it so the call can sit
   * directly inside the array initializer. The method is private and is called only from the table
   * initializer, so the map is written only while the class is being initialized. The JVM finishes
   * class initialization before any other thread can use the class. Concurrent lookup calls
   * afterwards therefore only read a map that no longer changes, without needing extra locking.
   */
  private static final InstructionDesc register(Mnemonic mnemonic, int value, int mask, EncodingClass ec) {
    InstructionDesc desc = new InstructionDesc(mnemonic, value, mask, ec);
    // Map.put replaces any earlier entry with the same key. If a mnemonic were registered twice,
    // the array would keep both descriptors but lookup would return only the second. For instance,
    // a second INST_LSL_DP_2SRC row would silently hide the first from lookup while both stayed in
    // the array.
    byMnemonic.put(mnemonic, desc);
    // Returns the same object that was just put into the map. The array slot and the map entry are
    // therefore identical, and an identity comparison between a descriptor from lookup and one
    // taken from table holds.
    return desc;
  }

  /**
   * Public way to obtain a descriptor. The first call, if nothing else has touched the class yet,
   * triggers class initialization, which builds every row before the map is consulted. Each later
   * call is a single EnumMap read with no allocation, and it returns the same instance every time
   * for a given mnemonic, so callers may compare descriptors with ==.
   */
  public static final InstructionDesc lookup(Mnemonic mnemonic) {
    // EnumMap.get returns null in two cases: for a Mnemonic constant that has no row in table, and
    // for a null argument. Both cases therefore end at the exception below rather than reaching
    // the caller as null.
    InstructionDesc instructionDesc = byMnemonic.get(mnemonic);
    // Turns an absent entry into an IllegalArgumentException whose message names the requested
    // mnemonic. For example, lookup(null) fails with the message "no description for null", and an
    // enum constant missing from the table fails with that constant's name after the prefix.
    if (instructionDesc == null)
      throw new IllegalArgumentException("no description for " + mnemonic);
    // The value returned here is never null, so callers need no null check on the result of
    // lookup.
    return instructionDesc;
  }

}
