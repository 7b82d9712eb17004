/*
 * Holds 228 int constants fixed when compiled, with nothing computed at run time, so other code
 * only reads them by name. Each letter names a family of a plain value plus suffixes 0, 1 and 2,
 * and also suffix 3 for lowerA through lowerT. The values rise strictly in this order: plain
 * lowercase a to z, plain uppercase A to Z, then suffix 0 lowercase and uppercase, suffix 1,
 * suffix 2, and last suffix 3. So no two are equal, and every family rises with its suffix.
 */
package app.activity;

/**
 * Resource id constants.
 */
public abstract class ResourceIdsGroupG
{
  /**
   * Each field is a static final int with a literal initializer, which makes it a constant
   * variable. Uses in other classes are bound when those classes are compiled, so a changed number
   * here reaches only classes that are compiled again. Reading such a constant does not trigger
   * initialization of this class. Being abstract only stops direct instantiation.
   */
  public static final int upperA = 2131230989;
  /**
   * upperA0 is lowerZ0 plus one: 2131231211 + 1 = 2131231212. This is where the suffix-0 lowercase
   * run hands over to the uppercase run.
   */
  public static final int upperA0 = 2131231212;
  /**
   * The suffix-1 runs hand over the same way: lowerZ1 2131231265 + 1 = 2131231266.
   */
  public static final int upperA1 = 2131231266;
  /**
   * The suffix-2 runs do too: lowerZ2 2131231493 + 1 = 2131231494.
   */
  public static final int upperA2 = 2131231494;
  /**
   * Plain uppercase values are not contiguous: upperA is 2131230989 and upperB jumps to
   * 2131231068. Nothing here checks for duplicates, so a value chosen to fill such a gap is
   * distinct only if it is checked by hand against the whole file.
   */
  public static final int upperB = 2131231068;
  /**
   * upperB0 2131231215 leaves 2131231213 and 2131231214 unused after upperA0. From here the
   * suffix-0 uppercase values step by exactly one, so upperZ0 = 2131231215 + 24 = 2131231239.
   */
  public static final int upperB0 = 2131231215;
  public static final int upperB1 = 2131231267;
  public static final int upperB2 = 2131231503;
  public static final int upperC = 2131231071;
  public static final int upperC0 = 2131231216;
  public static final int upperC1 = 2131231268;
  public static final int upperC2 = 2131231509;
  public static final int upperD = 2131231080;
  public static final int upperD0 = 2131231217;
  public static final int upperD1 = 2131231269;
  public static final int upperD2 = 2131231514;
  public static final int upperE = 2131231081;
  public static final int upperE0 = 2131231218;
  public static final int upperE1 = 2131231270;
  public static final int upperE2 = 2131231518;
  public static final int upperF = 2131231082;
  public static final int upperF0 = 2131231219;
  public static final int upperF1 = 2131231271;
  public static final int upperF2 = 2131231524;
  public static final int upperG = 2131231086;
  public static final int upperG0 = 2131231220;
  public static final int upperG1 = 2131231272;
  public static final int upperG2 = 2131231526;
  public static final int upperH = 2131231087;
  public static final int upperH0 = 2131231221;
  public static final int upperH1 = 2131231273;
  public static final int upperH2 = 2131231527;
  public static final int upperI = 2131231097;
  public static final int upperI0 = 2131231222;
  public static final int upperI1 = 2131231274;
  public static final int upperI2 = 2131231530;
  public static final int upperJ = 2131231134;
  public static final int upperJ0 = 2131231223;
  public static final int upperJ1 = 2131231275;
  public static final int upperJ2 = 2131231535;
  public static final int upperK = 2131231135;
  public static final int upperK0 = 2131231224;
  /**
   * upperK1 is 2131231277, which skips 2131231276 after upperJ1 at 2131231275. All other suffix-1
   * uppercase steps are one, ending at upperZ1 2131231292.
   */
  public static final int upperK1 = 2131231277;
  public static final int upperK2 = 2131231536;
  public static final int upperL = 2131231136;
  public static final int upperL0 = 2131231225;
  public static final int upperL1 = 2131231278;
  public static final int upperL2 = 2131231544;
  public static final int upperM = 2131231142;
  public static final int upperM0 = 2131231226;
  public static final int upperM1 = 2131231279;
  public static final int upperM2 = 2131231546;
  public static final int upperN = 2131231152;
  public static final int upperN0 = 2131231227;
  public static final int upperN1 = 2131231280;
  public static final int upperN2 = 2131231553;
  public static final int upperO = 2131231153;
  public static final int upperO0 = 2131231228;
  public static final int upperO1 = 2131231281;
  public static final int upperO2 = 2131231564;
  public static final int upperP = 2131231154;
  public static final int upperP0 = 2131231229;
  public static final int upperP1 = 2131231282;
  public static final int upperP2 = 2131231567;
  public static final int upperQ = 2131231155;
  public static final int upperQ0 = 2131231230;
  public static final int upperQ1 = 2131231283;
  /**
   * upperQ2 2131231585 starts a run of one-steps through upperY2 2131231593, and upperZ2 then
   * jumps to 2131231606.
   */
  public static final int upperQ2 = 2131231585;
  public static final int upperR = 2131231156;
  public static final int upperR0 = 2131231231;
  public static final int upperR1 = 2131231284;
  public static final int upperR2 = 2131231586;
  public static final int upperS = 2131231157;
  public static final int upperS0 = 2131231232;
  public static final int upperS1 = 2131231285;
  public static final int upperS2 = 2131231587;
  public static final int upperT = 2131231158;
  public static final int upperT0 = 2131231233;
  public static final int upperT1 = 2131231286;
  public static final int upperT2 = 2131231588;
  public static final int upperU = 2131231159;
  public static final int upperU0 = 2131231234;
  public static final int upperU1 = 2131231287;
  public static final int upperU2 = 2131231589;
  public static final int upperV = 2131231160;
  public static final int upperV0 = 2131231235;
  public static final int upperV1 = 2131231288;
  public static final int upperV2 = 2131231590;
  public static final int upperW = 2131231162;
  public static final int upperW0 = 2131231236;
  public static final int upperW1 = 2131231289;
  public static final int upperW2 = 2131231591;
  public static final int upperX = 2131231163;
  public static final int upperX0 = 2131231237;
  public static final int upperX1 = 2131231290;
  public static final int upperX2 = 2131231592;
  public static final int upperY = 2131231164;
  public static final int upperY0 = 2131231238;
  public static final int upperY1 = 2131231291;
  public static final int upperY2 = 2131231593;
  public static final int upperZ = 2131231165;
  public static final int upperZ0 = 2131231239;
  public static final int upperZ1 = 2131231292;
  /**
   * upperZ2 2131231606 is followed directly by lowerA3 at 2131231607, where the suffix-3 values
   * begin.
   */
  public static final int upperZ2 = 2131231606;
  /**
   * lowerA 2131230788 is the smallest value here. The largest, lowerT3 2131231721, is well below
   * Integer.MAX_VALUE 2147483647, and an int literal above that limit would not compile.
   */
  public static final int lowerA = 2131230788;
  /**
   * Suffix-0 lowercase values step by one from lowerA0 2131231166 to lowerE0 2131231170. Then
   * lowerF0 jumps to 2131231174 and lowerG0 to 2131231192, and after that they step by one again
   * up to lowerZ0 2131231211.
   */
  public static final int lowerA0 = 2131231166;
  /**
   * All 26 suffix-1 lowercase values are contiguous, so each equals 2131231240 plus the letter's
   * zero-based position. For lowerD1 that gives 2131231240 + 3 = 2131231243.
   */
  public static final int lowerA1 = 2131231240;
  /**
   * Suffix-2 lowercase values are contiguous only from lowerA2 to lowerP2: lowerP2 = 2131231293 +
   * 15 = 2131231308.
   */
  public static final int lowerA2 = 2131231293;
  public static final int lowerA3 = 2131231607;
  public static final int lowerB = 2131230789;
  public static final int lowerB0 = 2131231167;
  public static final int lowerB1 = 2131231241;
  public static final int lowerB2 = 2131231294;
  public static final int lowerB3 = 2131231609;
  public static final int lowerC = 2131230822;
  public static final int lowerC0 = 2131231168;
  public static final int lowerC1 = 2131231242;
  public static final int lowerC2 = 2131231295;
  public static final int lowerC3 = 2131231610;
  public static final int lowerD = 2131230874;
  public static final int lowerD0 = 2131231169;
  public static final int lowerD1 = 2131231243;
  public static final int lowerD2 = 2131231296;
  public static final int lowerD3 = 2131231611;
  public static final int lowerE = 2131230876;
  public static final int lowerE0 = 2131231170;
  public static final int lowerE1 = 2131231244;
  public static final int lowerE2 = 2131231297;
  public static final int lowerE3 = 2131231612;
  public static final int lowerF = 2131230877;
  public static final int lowerF0 = 2131231174;
  public static final int lowerF1 = 2131231245;
  public static final int lowerF2 = 2131231298;
  public static final int lowerF3 = 2131231613;
  public static final int lowerG = 2131230878;
  public static final int lowerG0 = 2131231192;
  public static final int lowerG1 = 2131231246;
  public static final int lowerG2 = 2131231299;
  public static final int lowerG3 = 2131231614;
  public static final int lowerH = 2131230879;
  public static final int lowerH0 = 2131231193;
  public static final int lowerH1 = 2131231247;
  public static final int lowerH2 = 2131231300;
  public static final int lowerH3 = 2131231617;
  public static final int lowerI = 2131230880;
  public static final int lowerI0 = 2131231194;
  public static final int lowerI1 = 2131231248;
  public static final int lowerI2 = 2131231301;
  public static final int lowerI3 = 2131231619;
  public static final int lowerJ = 2131230881;
  public static final int lowerJ0 = 2131231195;
  public static final int lowerJ1 = 2131231249;
  public static final int lowerJ2 = 2131231302;
  public static final int lowerJ3 = 2131231620;
  public static final int lowerK = 2131230882;
  public static final int lowerK0 = 2131231196;
  public static final int lowerK1 = 2131231250;
  public static final int lowerK2 = 2131231303;
  public static final int lowerK3 = 2131231621;
  public static final int lowerL = 2131230883;
  public static final int lowerL0 = 2131231197;
  public static final int lowerL1 = 2131231251;
  public static final int lowerL2 = 2131231304;
  public static final int lowerL3 = 2131231622;
  public static final int lowerM = 2131230884;
  public static final int lowerM0 = 2131231198;
  public static final int lowerM1 = 2131231252;
  public static final int lowerM2 = 2131231305;
  /**
   * lowerM3 jumps from lowerL3 2131231622 to 2131231660, and lowerN3 through lowerQ3 then step by
   * one up to 2131231664.
   */
  public static final int lowerM3 = 2131231660;
  public static final int lowerN = 2131230885;
  public static final int lowerN0 = 2131231199;
  public static final int lowerN1 = 2131231253;
  public static final int lowerN2 = 2131231306;
  public static final int lowerN3 = 2131231661;
  public static final int lowerO = 2131230886;
  public static final int lowerO0 = 2131231200;
  public static final int lowerO1 = 2131231254;
  public static final int lowerO2 = 2131231307;
  public static final int lowerO3 = 2131231662;
  public static final int lowerP = 2131230888;
  public static final int lowerP0 = 2131231201;
  public static final int lowerP1 = 2131231255;
  public static final int lowerP2 = 2131231308;
  public static final int lowerP3 = 2131231663;
  public static final int lowerQ = 2131230889;
  public static final int lowerQ0 = 2131231202;
  public static final int lowerQ1 = 2131231256;
  /**
   * lowerQ2 2131231395 breaks the contiguous suffix-2 run that ended at 2131231308. Later steps
   * vary, for example 2131231470 to 2131231472 between lowerS2 and lowerT2.
   */
  public static final int lowerQ2 = 2131231395;
  public static final int lowerQ3 = 2131231664;
  public static final int lowerR = 2131230980;
  public static final int lowerR0 = 2131231203;
  public static final int lowerR1 = 2131231257;
  public static final int lowerR2 = 2131231469;
  /**
   * lowerR3 2131231719 through lowerT3 2131231721 are consecutive and close the suffix-3 run.
   */
  public static final int lowerR3 = 2131231719;
  public static final int lowerS = 2131230981;
  public static final int lowerS0 = 2131231204;
  public static final int lowerS1 = 2131231258;
  public static final int lowerS2 = 2131231470;
  public static final int lowerS3 = 2131231720;
  public static final int lowerT = 2131230982;
  public static final int lowerT0 = 2131231205;
  public static final int lowerT1 = 2131231259;
  public static final int lowerT2 = 2131231472;
  public static final int lowerT3 = 2131231721;
  /**
   * From lowerU onward no suffix-3 constant is declared, so code that names something like lowerU3
   * fails to compile instead of reading a default.
   */
  public static final int lowerU = 2131230983;
  public static final int lowerU0 = 2131231206;
  public static final int lowerU1 = 2131231260;
  public static final int lowerU2 = 2131231473;
  public static final int lowerV = 2131230984;
  public static final int lowerV0 = 2131231207;
  public static final int lowerV1 = 2131231261;
  public static final int lowerV2 = 2131231489;
  public static final int lowerW = 2131230985;
  public static final int lowerW0 = 2131231208;
  public static final int lowerW1 = 2131231262;
  public static final int lowerW2 = 2131231490;
  public static final int lowerX = 2131230986;
  public static final int lowerX0 = 2131231209;
  public static final int lowerX1 = 2131231263;
  public static final int lowerX2 = 2131231491;
  public static final int lowerY = 2131230987;
  public static final int lowerY0 = 2131231210;
  public static final int lowerY1 = 2131231264;
  public static final int lowerY2 = 2131231492;
  /**
   * lowerZ 2131230988 ends the plain lowercase family, one below upperA at 2131230989.
   */
  public static final int lowerZ = 2131230988;
  public static final int lowerZ0 = 2131231211;
  public static final int lowerZ1 = 2131231265;
  public static final int lowerZ2 = 2131231493;
}
