/*
 * Holds 209 int constants fixed when compiled, so other code only reads them by name. Each letter
 * names a family of a plain value plus suffixes 0, 1 and 2, and only lowerA also has a suffix 3.
 * The values rise strictly in this order: plain lowercase a to z, plain uppercase A to Z, then
 * suffix 0 lowercase and uppercase, suffix 1, suffix 2, and last lowerA3. So no two are equal, and
 * each family rises with its suffix.
 */
package app.activity;

/**
 * Resource id constants.
 */
public abstract class ResourceIdsGroupL
{
  /**
   * upperA 2132017428 opens the plain uppercase run above lowerZ 2132017412, leaving 2132017413
   * through 2132017427 unused between them.
   */
  public static final int upperA = 2132017428;
  /**
   * upperA0 2132017889 sits 3 above lowerZ0 2132017886, not one above it as in the suffix-1 and
   * suffix-2 hand-overs.
   */
  public static final int upperA0 = 2132017889;
  /**
   * upperA1 is lowerZ1 plus one: 2132018549 + 1 = 2132018550.
   */
  public static final int upperA1 = 2132018550;
  /**
   * upperA2 is lowerZ2 plus one: 2132019044 + 1 = 2132019045.
   */
  public static final int upperA2 = 2132019045;
  /**
   * These static final int literals are constant variables, so other classes bind their values
   * when they are compiled, and a renumbered field takes effect only in classes compiled again.
   */
  public static final int upperB = 2132017444;
  public static final int upperB0 = 2132017898;
  public static final int upperB1 = 2132018551;
  public static final int upperB2 = 2132019051;
  public static final int upperC = 2132017445;
  public static final int upperC0 = 2132017920;
  public static final int upperC1 = 2132018576;
  public static final int upperC2 = 2132019053;
  public static final int upperD = 2132017446;
  public static final int upperD0 = 2132017921;
  public static final int upperD1 = 2132018595;
  public static final int upperD2 = 2132019055;
  public static final int upperE = 2132017449;
  public static final int upperE0 = 2132017953;
  public static final int upperE1 = 2132018596;
  public static final int upperE2 = 2132019066;
  public static final int upperF = 2132017456;
  public static final int upperF0 = 2132017988;
  public static final int upperF1 = 2132018625;
  public static final int upperF2 = 2132019068;
  public static final int upperG = 2132017458;
  public static final int upperG0 = 2132017999;
  public static final int upperG1 = 2132018627;
  public static final int upperG2 = 2132019070;
  public static final int upperH = 2132017465;
  public static final int upperH0 = 2132018019;
  public static final int upperH1 = 2132018636;
  public static final int upperH2 = 2132019072;
  /**
   * upperI0 jumps 110 from upperH0 2132018019 to 2132018129, the widest suffix-0 uppercase step.
   * upperJ0 and upperK0 then follow one apart.
   */
  public static final int upperI = 2132017467;
  public static final int upperI0 = 2132018129;
  public static final int upperI1 = 2132018652;
  public static final int upperI2 = 2132019076;
  public static final int upperJ = 2132017473;
  public static final int upperJ0 = 2132018130;
  public static final int upperJ1 = 2132018706;
  public static final int upperJ2 = 2132019077;
  public static final int upperK = 2132017475;
  public static final int upperK0 = 2132018131;
  public static final int upperK1 = 2132018713;
  public static final int upperK2 = 2132019082;
  public static final int upperL = 2132017520;
  public static final int upperL0 = 2132018139;
  public static final int upperL1 = 2132018721;
  public static final int upperL2 = 2132019083;
  public static final int upperM = 2132017543;
  public static final int upperM0 = 2132018143;
  public static final int upperM1 = 2132018727;
  public static final int upperM2 = 2132019093;
  public static final int upperN = 2132017548;
  public static final int upperN0 = 2132018147;
  public static final int upperN1 = 2132018728;
  public static final int upperN2 = 2132019103;
  public static final int upperO = 2132017564;
  public static final int upperO0 = 2132018152;
  public static final int upperO1 = 2132018768;
  public static final int upperO2 = 2132019116;
  public static final int upperP = 2132017619;
  public static final int upperP0 = 2132018153;
  public static final int upperP1 = 2132018771;
  public static final int upperP2 = 2132019129;
  public static final int upperQ = 2132017638;
  public static final int upperQ0 = 2132018154;
  public static final int upperQ1 = 2132018778;
  public static final int upperQ2 = 2132019154;
  public static final int upperR = 2132017639;
  public static final int upperR0 = 2132018160;
  public static final int upperR1 = 2132018786;
  public static final int upperR2 = 2132019157;
  /**
   * From upperS1 2132018819 the steps are mostly one, with 2132018823 and 2132018825 skipped
   * before upperW1 and upperX1. The run ends at upperZ1 2132018828.
   */
  public static final int upperS = 2132017649;
  public static final int upperS0 = 2132018162;
  public static final int upperS1 = 2132018819;
  public static final int upperS2 = 2132019158;
  public static final int upperT = 2132017656;
  public static final int upperT0 = 2132018165;
  public static final int upperT1 = 2132018820;
  /**
   * upperR2 through upperU2, 2132019157 to 2132019160, are the only four consecutive suffix-2
   * uppercase values.
   */
  public static final int upperT2 = 2132019159;
  public static final int upperU = 2132017658;
  public static final int upperU0 = 2132018168;
  public static final int upperU1 = 2132018821;
  public static final int upperU2 = 2132019160;
  public static final int upperV = 2132017671;
  public static final int upperV0 = 2132018169;
  public static final int upperV1 = 2132018822;
  public static final int upperV2 = 2132019163;
  public static final int upperW = 2132017682;
  public static final int upperW0 = 2132018171;
  public static final int upperW1 = 2132018824;
  public static final int upperW2 = 2132019168;
  public static final int upperX = 2132017683;
  public static final int upperX0 = 2132018184;
  public static final int upperX1 = 2132018826;
  public static final int upperX2 = 2132019170;
  public static final int upperY = 2132017684;
  public static final int upperY0 = 2132018185;
  public static final int upperY1 = 2132018827;
  public static final int upperY2 = 2132019174;
  public static final int upperZ = 2132017694;
  public static final int upperZ0 = 2132018187;
  public static final int upperZ1 = 2132018828;
  /**
   * upperZ2 2132019175 is followed directly by lowerA3 at 2132019176, the largest value here and
   * still below Integer.MAX_VALUE 2147483647.
   */
  public static final int upperZ2 = 2132019175;
  /**
   * lowerA 2132017204 is the smallest value in the file, and lowerA through lowerC step by one up
   * to 2132017206.
   */
  public static final int lowerA = 2132017204;
  public static final int lowerA0 = 2132017702;
  public static final int lowerA1 = 2132018206;
  public static final int lowerA2 = 2132018829;
  /**
   * lowerA3 is the only suffix-3 constant here. lowerB through lowerZ stop at suffix 2, so a name
   * like lowerB3 does not exist and using it fails to compile.
   */
  public static final int lowerA3 = 2132019176;
  public static final int lowerB = 2132017205;
  public static final int lowerB0 = 2132017709;
  public static final int lowerB1 = 2132018213;
  public static final int lowerB2 = 2132018830;
  public static final int lowerC = 2132017206;
  public static final int lowerC0 = 2132017726;
  public static final int lowerC1 = 2132018219;
  public static final int lowerC2 = 2132018831;
  public static final int lowerD = 2132017210;
  public static final int lowerD0 = 2132017727;
  /**
   * lowerD1 2132018287 jumps 68 above lowerC1 2132018219, so the suffix-1 lowercase steps vary
   * widely.
   */
  public static final int lowerD1 = 2132018287;
  public static final int lowerD2 = 2132018833;
  public static final int lowerE = 2132017214;
  public static final int lowerE0 = 2132017728;
  public static final int lowerE1 = 2132018290;
  /**
   * lowerE2 2132018886 is 53 above lowerD2 2132018833, which ends the close-packed start of the
   * suffix-2 lowercase run.
   */
  public static final int lowerE2 = 2132018886;
  public static final int lowerF = 2132017220;
  public static final int lowerF0 = 2132017729;
  public static final int lowerF1 = 2132018305;
  public static final int lowerF2 = 2132018909;
  public static final int lowerG = 2132017226;
  public static final int lowerG0 = 2132017730;
  public static final int lowerG1 = 2132018322;
  public static final int lowerG2 = 2132018914;
  public static final int lowerH = 2132017227;
  public static final int lowerH0 = 2132017733;
  public static final int lowerH1 = 2132018336;
  public static final int lowerH2 = 2132018917;
  public static final int lowerI = 2132017230;
  public static final int lowerI0 = 2132017740;
  public static final int lowerI1 = 2132018337;
  public static final int lowerI2 = 2132018926;
  public static final int lowerJ = 2132017252;
  public static final int lowerJ0 = 2132017760;
  public static final int lowerJ1 = 2132018345;
  public static final int lowerJ2 = 2132018927;
  public static final int lowerK = 2132017258;
  public static final int lowerK0 = 2132017773;
  public static final int lowerK1 = 2132018349;
  public static final int lowerK2 = 2132018929;
  public static final int lowerL = 2132017261;
  public static final int lowerL0 = 2132017775;
  public static final int lowerL1 = 2132018352;
  public static final int lowerL2 = 2132018933;
  /**
   * lowerM 2132017331 is 70 above lowerL 2132017261, the widest step among the plain lowercase
   * values.
   */
  public static final int lowerM = 2132017331;
  public static final int lowerM0 = 2132017776;
  public static final int lowerM1 = 2132018387;
  public static final int lowerM2 = 2132018934;
  public static final int lowerN = 2132017334;
  public static final int lowerN0 = 2132017781;
  public static final int lowerN1 = 2132018408;
  public static final int lowerN2 = 2132018935;
  public static final int lowerO = 2132017347;
  public static final int lowerO0 = 2132017782;
  public static final int lowerO1 = 2132018419;
  public static final int lowerO2 = 2132018936;
  public static final int lowerP = 2132017351;
  public static final int lowerP0 = 2132017783;
  public static final int lowerP1 = 2132018479;
  public static final int lowerP2 = 2132018938;
  public static final int lowerQ = 2132017367;
  public static final int lowerQ0 = 2132017785;
  public static final int lowerQ1 = 2132018480;
  public static final int lowerQ2 = 2132018939;
  /**
   * lowerR through lowerV are consecutive, 2132017373 to 2132017377.
   */
  public static final int lowerR = 2132017373;
  public static final int lowerR0 = 2132017791;
  public static final int lowerR1 = 2132018481;
  public static final int lowerR2 = 2132018974;
  public static final int lowerS = 2132017374;
  public static final int lowerS0 = 2132017809;
  public static final int lowerS1 = 2132018484;
  public static final int lowerS2 = 2132018986;
  public static final int lowerT = 2132017375;
  public static final int lowerT0 = 2132017811;
  public static final int lowerT1 = 2132018486;
  public static final int lowerT2 = 2132018987;
  public static final int lowerU = 2132017376;
  public static final int lowerU0 = 2132017812;
  public static final int lowerU1 = 2132018487;
  public static final int lowerU2 = 2132018988;
  public static final int lowerV = 2132017377;
  public static final int lowerV0 = 2132017813;
  public static final int lowerV1 = 2132018539;
  public static final int lowerV2 = 2132018998;
  public static final int lowerW = 2132017399;
  public static final int lowerW0 = 2132017864;
  public static final int lowerW1 = 2132018546;
  public static final int lowerW2 = 2132019011;
  public static final int lowerX = 2132017400;
  public static final int lowerX0 = 2132017870;
  public static final int lowerX1 = 2132018547;
  public static final int lowerX2 = 2132019029;
  public static final int lowerY = 2132017411;
  public static final int lowerY0 = 2132017884;
  public static final int lowerY1 = 2132018548;
  public static final int lowerY2 = 2132019037;
  public static final int lowerZ = 2132017412;
  public static final int lowerZ0 = 2132017886;
  public static final int lowerZ1 = 2132018549;
  /**
   * lowerZ2 2132019044 closes the suffix-2 lowercase run one below upperA2. A new lowercase
   * suffix-2 constant placed after it would need a value below 2132019045 to keep the ascending
   * order.
   */
  public static final int lowerZ2 = 2132019044;
}
