/*
 * Supplies a fixed table of countries and regions, each with an English, Spanish and Chinese name,
 * a two-letter locale string and a numeric code, all parsed from a JSON literal embedded in the
 * source. getRegions parses that literal on every call, skips any entry whose locale string has
 * already been seen, and returns newly built Region objects in the order the literal lists them.
 * Region holds one entry, and its getShowRegion picks the Chinese or English name from the
 * language saved through LanguageUtil, which it reads with the context from YDApiClient.INSTANCE
 * each time it is called. The class also keeps one static Bitmap slot that is shared across the
 * process.
 */
package im.xinda.youdu.sdk.utils;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;

/**
 * Const is abstract, so it cannot be created with new directly. Every member other than the
 * constructor is static: the bitmap slot, getRegions and the nested Region class. Callers
 * therefore use everything here through the class name and never need an instance of Const.
 */
public abstract class Const {

    /**
     * One mutable slot shared by every caller in the process rather than held per instance. A
     * Bitmap stored here stays strongly reachable until some later assignment replaces it or sets
     * it to null. Whatever code reads it sees the most recent assignment from anywhere in the
     * process.
     */
    public static Bitmap bitmap;

    /**
     * Empty public constructor that sets up no state. Because the class is abstract, it only runs
     * as the super call of a subclass constructor.
     */
    public Const(){

    }

    /**
     * 国家地区列表
     */
    public static List getRegions(){
        // The list is a raw List whose elements are always Const.Region, so callers must cast when
        // they read entries. A new list and new Region objects are built on every call. A caller
        // may therefore sort, filter or mutate what it receives without affecting the result of
        // any later call, but each call pays the full parse cost again.
        List regions = new ArrayList();
        // Each object in this literal has the keys en, es, zh, locale and code, with string values
        // in single quotes and code written as a bare number. The parser must accept this
        // single-quoted form, or the method returns nothing useful. Objects are separated by
        // commas and the last one has no trailing comma. When adding an entry, keep all five keys
        // and a locale string that no earlier entry uses; otherwise the loop below drops it. The
        // position of an entry in this literal is its position in the returned list, because
        // nothing sorts the result.
        String s ="[" +
        "{" +
            "'en':'Angola'," +
                "'es':'Angola'," +
                "'zh':'安哥拉'," +
                "'locale':'AO'," +
                "'code': 244" +
        "}," +
        "{" +
            "'en':'Afghanistan'," +
                "'es':'Afganistan'," +
                "'zh':'阿富汗'," +
                "'locale':'AF'," +
                "'code': 93" +
        "}," +
        "{" +
            "'en':'Albania'," +
                "'es':'Albania'," +
                "'zh':'阿尔巴尼亚'," +
                "'locale':'AL'," +
                "'code': 355" +
        "}," +
        "{" +
            "'en':'Algeria'," +
                "'es':'Algeria'," +
                "'zh':'阿尔及利亚'," +
                "'locale':'DZ'," +
                "'code': 213" +
        "}," +
        "{" +
            "'en':'Andorra'," +
                "'es':'Andorra'," +
                "'zh':'安道尔共和国'," +
                "'locale':'AD'," +
                "'code': 376" +
        "}," +
        "{" +
            "'en':'Anguilla'," +
                "'es':'Anguilla'," +
                "'zh':'安圭拉岛'," +
                "'locale':'AI'," +
                "'code': 1264" +
        "}," +
        "{" +
            "'en':'Antigua and Barbuda'," +
                "'es':'Antigua y Barbuda'," +
                "'zh':'安提瓜和巴布达'," +
                "'locale':'AG'," +
                "'code': 1268" +
        "}," +
        "{" +
            "'en':'Argentina'," +
                "'es':'Argentina'," +
                "'zh':'阿根廷'," +
                "'locale':'AR'," +
                "'code': 54" +
        "}," +
        "{" +
            "'en':'Armenia'," +
                "'es':'Armenia'," +
                "'zh':'亚美尼亚'," +
                "'locale':'AM'," +
                "'code': 374" +
        "}," +
        "{" +
            "'en':'Ascension'," +
                "'es':'Ascension'," +
                "'zh':'阿森松'," +
                "'locale':'SH'," +
                "'code': 247" +
        "}," +
        "{" +
            "'en':'Australia'," +
                "'es':'Australia'," +
                "'zh':'澳大利亚'," +
                "'locale':'AU'," +
                "'code': 61" +
        "}," +
        "{" +
            "'en':'Austria'," +
                "'es':'Austria'," +
                "'zh':'奥地利'," +
                "'locale':'AT'," +
                "'code': 43" +
        "}," +
        "{" +
            "'en':'Azerbaijan'," +
                "'es':'Azerbaijan'," +
                "'zh':'阿塞拜疆'," +
                "'locale':'AZ'," +
                "'code': 994" +
        "}," +
        "{" +
            "'en':'Bahamas'," +
                "'es':'Bahamas'," +
                "'zh':'巴哈马'," +
                "'locale':'BS'," +
                "'code': 1242" +
        "}," +
        "{" +
            "'en':'Bahrain'," +
                "'es':'Bahrain'," +
                "'zh':'巴林'," +
                "'locale':'BH'," +
                "'code': 973" +
        "}," +
        "{" +
            "'en':'Bangladesh'," +
                "'es':'Bangladesh'," +
                "'zh':'孟加拉国'," +
                "'locale':'BD'," +
                "'code': 880" +
        "}," +
        "{" +
            "'en':'Barbados'," +
                "'es':'Barbados'," +
                "'zh':'巴巴多斯'," +
                "'locale':'BB'," +
                "'code': 1246" +
        "}," +
        "{" +
            "'en':'Belarus'," +
                "'es':'Belarus'," +
                "'zh':'白俄罗斯'," +
                "'locale':'BY'," +
                "'code': 375" +
        "}," +
        "{" +
            "'en':'Belgium'," +
                "'es':'Belgica'," +
                "'zh':'比利时'," +
                "'locale':'BE'," +
                "'code': 32" +
        "}," +
        "{" +
            "'en':'Belize'," +
                "'es':'Belice'," +
                "'zh':'伯利兹'," +
                "'locale':'BZ'," +
                "'code': 501" +
        "}," +
        "{" +
            "'en':'Benin'," +
                "'es':'Benin'," +
                "'zh':'贝宁'," +
                "'locale':'BJ'," +
                "'code': 229" +
        "}," +
        "{" +
            "'en':'Bermuda Is.'," +
                "'es':'Islas Bermudas'," +
                "'zh':'百慕大群岛'," +
                "'locale':'BM'," +
                "'code': 1441" +
        "}," +
        "{" +
            "'en':'Bolivia'," +
                "'es':'Bolivia'," +
                "'zh':'玻利维亚'," +
                "'locale':'BO'," +
                "'code': 591" +
        "}," +
        "{" +
            "'en':'Botswana'," +
                "'es':'Botswana'," +
                "'zh':'博茨瓦纳'," +
                "'locale':'BW'," +
                "'code': 267" +
        "}," +
        "{" +
            "'en':'Brazil'," +
                "'es':'Brasil'," +
                "'zh':'巴西'," +
                "'locale':'BR'," +
                "'code': 55" +
        "}," +
        "{" +
            "'en':'Brunei'," +
                "'es':'Brunei'," +
                "'zh':'文莱'," +
                "'locale':'BN'," +
                "'code': 673" +
        "}," +
        "{" +
            "'en':'Bulgaria'," +
                "'es':'Bulgaria'," +
                "'zh':'保加利亚'," +
                "'locale':'BG'," +
                "'code': 359" +
        "}," +
        "{" +
            "'en':'Burkina-faso'," +
                "'es':'Burkina-faso'," +
                "'zh':'布基纳法索'," +
                "'locale':'BF'," +
                "'code': 226" +
        "}," +
        "{" +
            "'en':'Burma'," +
                "'es':'Burma'," +
                "'zh':'缅甸'," +
                "'locale':'MM'," +
                "'code': 95" +
        "}," +
        "{" +
            "'en':'Burundi'," +
                "'es':'Burundi'," +
                "'zh':'布隆迪'," +
                "'locale':'BI'," +
                "'code': 257" +
        "}," +
        "{" +
            "'en':'Cameroon'," +
                "'es':'Camerun'," +
                "'zh':'喀麦隆'," +
                "'locale':'CM'," +
                "'code': 237" +
        "}," +
        "{" +
            "'en':'Canada'," +
                "'es':'Canada'," +
                "'zh':'加拿大'," +
                "'locale':'CA'," +
                "'code': 1" +
        "}," +
        "{" +
            "'en':'Cayman Is.'," +
                "'es':'Islas Cayman'," +
                "'zh':'开曼群岛'," +
                "'locale':'KY'," +
                "'code': 1345" +
        "}," +
        "{" +
            "'en':'Central African Republic'," +
                "'es':'Republica de Africa Central'," +
                "'zh':'中非共和国'," +
                "'locale':'CF'," +
                "'code': 236" +
        "}," +
        "{" +
            "'en':'Chad'," +
                "'es':'Chad'," +
                "'zh':'乍得'," +
                "'locale':'TD'," +
                "'code': 235" +
        "}," +
        "{" +
            "'en':'Chile'," +
                "'es':'Chile'," +
                "'zh':'智利'," +
                "'locale':'CL'," +
                "'code': 56" +
        "}," +
        "{" +
            "'en':'China'," +
                "'es':'China'," +
                "'zh':'中国'," +
                "'locale':'CN'," +
                "'code': 86" +
        "}," +
        "{" +
            "'en':'Colombia'," +
                "'es':'Colombia'," +
                "'zh':'哥伦比亚'," +
                "'locale':'CO'," +
                "'code': 57" +
        "}," +
        "{" +
            "'en':'Congo'," +
                "'es':'Congo'," +
                "'zh':'刚果'," +
                "'locale':'CG'," +
                "'code': 242" +
        "}," +
        "{" +
            "'en':'Cook Is.'," +
                "'es':'Islas Cook'," +
                "'zh':'库克群岛'," +
                "'locale':'CK'," +
                "'code': 682" +
        "}," +
        "{" +
            "'en':'Costa Rica'," +
                "'es':'Costa Rica'," +
                "'zh':'哥斯达黎加'," +
                "'locale':'CR'," +
                "'code': 506" +
        "}," +
        "{" +
            "'en':'Cuba'," +
                "'es':'Cuba'," +
                "'zh':'古巴'," +
                "'locale':'CU'," +
                "'code': 53" +
        "}," +
        "{" +
            "'en':'Cyprus'," +
                "'es':'Cyprus'," +
                "'zh':'塞浦路斯'," +
                "'locale':'CY'," +
                "'code': 357" +
        "}," +
        "{" +
            "'en':'Czech Republic'," +
                "'es':'Republica Checa'," +
                "'zh':'捷克'," +
                "'locale':'CZ'," +
                "'code': 420" +
        "}," +
        "{" +
            "'en':'Denmark'," +
                "'es':'Dinamarca'," +
                "'zh':'丹麦'," +
                "'locale':'DK'," +
                "'code': 45" +
        "}," +
        "{" +
            "'en':'Djibouti'," +
                "'es':'Djibouti'," +
                "'zh':'吉布提'," +
                "'locale':'DJ'," +
                "'code': 253" +
        "}," +
        "{" +
            "'en':'Dominica Rep.'," +
                "'es':'Republica Dominica'," +
                "'zh':'多米尼加共和国'," +
                "'locale':'DO'," +
                "'code': 1809" +
        "}," +
        "{" +
            "'en':'Ecuador'," +
                "'es':'Ecuador'," +
                "'zh':'厄瓜多尔'," +
                "'locale':'EC'," +
                "'code': 593" +
        "}," +
        "{" +
            "'en':'Egypt'," +
                "'es':'Egipto'," +
                "'zh':'埃及'," +
                "'locale':'EG'," +
                "'code': 20" +
        "}," +
        "{" +
            "'en':'El Salvador'," +
                "'es':'El Salvador'," +
                "'zh':'萨尔瓦多'," +
                "'locale':'SV'," +
                "'code': 503" +
        "}," +
        "{" +
            "'en':'Estonia'," +
                "'es':'Estonia'," +
                "'zh':'爱沙尼亚'," +
                "'locale':'EE'," +
                "'code': 372" +
        "}," +
        "{" +
            "'en':'Ethiopia'," +
                "'es':'Etiopia'," +
                "'zh':'埃塞俄比亚'," +
                "'locale':'ET'," +
                "'code': 251" +
        "}," +
        "{" +
            "'en':'Fiji'," +
                "'es':'Fiji'," +
                "'zh':'斐济'," +
                "'locale':'FJ'," +
                "'code': 679" +
        "}," +
        "{" +
            "'en':'Finland'," +
                "'es':'Finlandia'," +
                "'zh':'芬兰'," +
                "'locale':'FI'," +
                "'code': 358" +
        "}," +
        "{" +
            "'en':'France'," +
                "'es':'Francia'," +
                "'zh':'法国'," +
                "'locale':'FR'," +
                "'code': 33" +
        "}," +
        "{" +
            "'en':'French Guiana'," +
                "'es':'Guyana Francesa'," +
                "'zh':'法属圭亚那'," +
                "'locale':'GF'," +
                "'code': 594" +
        "}," +
        "{" +
            "'en':'Gabon'," +
                "'es':'Gabon'," +
                "'zh':'加蓬'," +
                "'locale':'GA'," +
                "'code': 241" +
        "}," +
        "{" +
            "'en':'Gambia'," +
                "'es':'Gambia'," +
                "'zh':'冈比亚'," +
                "'locale':'GM'," +
                "'code': 220" +
        "}," +
        "{" +
            "'en':'Georgia'," +
                "'es':'Georgia'," +
                "'zh':'格鲁吉亚'," +
                "'locale':'GE'," +
                "'code': 995" +
        "}," +
        "{" +
            "'en':'Germany'," +
                "'es':'Alemania'," +
                "'zh':'德国'," +
                "'locale':'DE'," +
                "'code': 49" +
        "}," +
        "{" +
            "'en':'Ghana'," +
                "'es':'Ghana'," +
                "'zh':'加纳'," +
                "'locale':'GH'," +
                "'code': 233" +
        "}," +
        "{" +
            "'en':'Gibraltar'," +
                "'es':'Gibraltar'," +
                "'zh':'直布罗陀'," +
                "'locale':'GI'," +
                "'code': 350" +
        "}," +
        "{" +
            "'en':'Greece'," +
                "'es':'Grecia'," +
                "'zh':'希腊'," +
                "'locale':'GR'," +
                "'code': 30" +
        "}," +
        "{" +
            "'en':'Grenada'," +
                "'es':'Granada'," +
                "'zh':'格林纳达'," +
                "'locale':'GD'," +
                "'code': 1809" +
        "}," +
        "{" +
            "'en':'Guam'," +
                "'es':'Guam'," +
                "'zh':'关岛'," +
                "'locale':'GU'," +
                "'code': 1671" +
        "}," +
        "{" +
            "'en':'Guatemala'," +
                "'es':'Guatemala'," +
                "'zh':'危地马拉'," +
                "'locale':'GT'," +
                "'code': 502" +
        "}," +
        "{" +
            "'en':'Guinea'," +
                "'es':'Guinea'," +
                "'zh':'几内亚'," +
                "'locale':'GN'," +
                "'code': 224" +
        "}," +
        "{" +
            "'en':'Guyana'," +
                "'es':'Guyana'," +
                "'zh':'圭亚那'," +
                "'locale':'GY'," +
                "'code': 592" +
        "}," +
        "{" +
            "'en':'Haiti'," +
                "'es':'Haiti'," +
                "'zh':'海地'," +
                "'locale':'HT'," +
                "'code': 509" +
        "}," +
        "{" +
            "'en':'Honduras'," +
                "'es':'Honduras'," +
                "'zh':'洪都拉斯'," +
                "'locale':'HN'," +
                "'code': 504" +
        "}," +
        "{" +
            "'en':'Hongkong'," +
                "'es':'Hongkong'," +
                "'zh':'中国香港'," +
                "'locale':'HK'," +
                "'code': 852" +
        "}," +
        "{" +
            "'en':'Hungary'," +
                "'es':'Hungria'," +
                "'zh':'匈牙利'," +
                "'locale':'HU'," +
                "'code': 36" +
        "}," +
        "{" +
            "'en':'Iceland'," +
                "'es':'Islandia'," +
                "'zh':'冰岛'," +
                "'locale':'IS'," +
                "'code': 354" +
        "}," +
        "{" +
            "'en':'India'," +
                "'es':'India'," +
                "'zh':'印度'," +
                "'locale':'IN'," +
                "'code': 91" +
        "}," +
        "{" +
            "'en':'Indonesia'," +
                "'es':'Indonesia'," +
                "'zh':'印度尼西亚'," +
                "'locale':'ID'," +
                "'code': 62" +
        "}," +
        "{" +
            "'en':'Iran'," +
                "'es':'Iran'," +
                "'zh':'伊朗'," +
                "'locale':'IR'," +
                "'code': 98" +
        "}," +
        "{" +
            "'en':'Iraq'," +
                "'es':'Iraq'," +
                "'zh':'伊拉克'," +
                "'locale':'IQ'," +
                "'code': 964" +
        "}," +
        "{" +
            "'en':'Ireland'," +
                "'es':'Irlanda'," +
                "'zh':'爱尔兰'," +
                "'locale':'IE'," +
                "'code': 353" +
        "}," +
        "{" +
            "'en':'Israel'," +
                "'es':'Israel'," +
                "'zh':'以色列'," +
                "'locale':'IL'," +
                "'code': 972" +
        "}," +
        "{" +
            "'en':'Italy'," +
                "'es':'Italia'," +
                "'zh':'意大利'," +
                "'locale':'IT'," +
                "'code': 39" +
        "}," +
        "{" +
            "'en':'Ivory Coast'," +
                "'es':'Costa de Marfil'," +
                "'zh':'科特迪瓦'," +
                "'locale':'CI'," +
                "'code': 225" +
        "}," +
        "{" +
            "'en':'Jamaica'," +
                "'es':'Jamaica'," +
                "'zh':'牙买加'," +
                "'locale':'JM'," +
                "'code': 1876" +
        "}," +
        "{" +
            "'en':'Japan'," +
                "'es':'Japon'," +
                "'zh':'日本'," +
                "'locale':'JP'," +
                "'code': 81" +
        "}," +
        "{" +
            "'en':'Jordan'," +
                "'es':'Jordania'," +
                "'zh':'约旦'," +
                "'locale':'JO'," +
                "'code': 962" +
        "}," +
        "{" +
            "'en':'Kampuchea (Cambodia)'," +
                "'es':'Camboya'," +
                "'zh':'柬埔寨'," +
                "'locale':'KH'," +
                "'code': 855" +
        "}," +
        "{" +
            "'en':'Kazakstan'," +
                "'es':'Kazajistán'," +
                "'zh':'哈萨克斯坦'," +
                "'locale':'KZ'," +
                "'code': 7" +
        "}," +
        "{" +
            "'en':'Kenya'," +
                "'es':'Kenia'," +
                "'zh':'肯尼亚'," +
                "'locale':'KE'," +
                "'code': 254" +
        "}," +
        "{" +
            "'en':'Korea'," +
                "'es':'Korea'," +
                "'zh':'韩国'," +
                "'locale':'KR'," +
                "'code': 82" +
        "}," +
        "{" +
            "'en':'Kuwait'," +
                "'es':'Kuwait'," +
                "'zh':'科威特'," +
                "'locale':'KW'," +
                "'code': 965" +
        "}," +
        "{" +
            "'en':'Kyrgyzstan'," +
                "'es':'Kirguistán'," +
                "'zh':'吉尔吉斯坦'," +
                "'locale':'KG'," +
                "'code': 996" +
        "}," +
        "{" +
            "'en':'Laos'," +
                "'es':'Laos'," +
                "'zh':'老挝'," +
                "'locale':'LA'," +
                "'code': 856" +
        "}," +
        "{" +
            "'en':'Latvia'," +
                "'es':'Letonia'," +
                "'zh':'拉脱维亚'," +
                "'locale':'LV'," +
                "'code': 371" +
        "}," +
        "{" +
            "'en':'Lebanon'," +
                "'es':'Libano'," +
                "'zh':'黎巴嫩'," +
                "'locale':'LB'," +
                "'code': 961" +
        "}," +
        "{" +
            "'en':'Lesotho'," +
                "'es':'Lesoto'," +
                "'zh':'莱索托'," +
                "'locale':'LS'," +
                "'code': 266" +
        "}," +
        "{" +
            "'en':'Liberia'," +
                "'es':'Liberia'," +
                "'zh':'利比里亚'," +
                "'locale':'LR'," +
                "'code': 231" +
        "}," +
        "{" +
            "'en':'Libya'," +
                "'es':'Libia'," +
                "'zh':'利比亚'," +
                "'locale':'LY'," +
                "'code': 218" +
        "}," +
        "{" +
            "'en':'Liechtenstein'," +
                "'es':'Liechtenstein'," +
                "'zh':'列支敦士登'," +
                "'locale':'LI'," +
                "'code': 423" +
        "}," +
        "{" +
            "'en':'Lithuania'," +
                "'es':'Lituania'," +
                "'zh':'立陶宛'," +
                "'locale':'LT'," +
                "'code': 370" +
        "}," +
        "{" +
            "'en':'Luxembourg'," +
                "'es':'Luxemburgo'," +
                "'zh':'卢森堡'," +
                "'locale':'LU'," +
                "'code': 352" +
        "}," +
        "{" +
            "'en':'Macao'," +
                "'es':'Macao'," +
                "'zh':'中国澳门'," +
                "'locale':'MO'," +
                "'code': 853" +
        "}," +
        "{" +
            "'en':'Madagascar'," +
                "'es':'Madagascar'," +
                "'zh':'马达加斯加'," +
                "'locale':'MG'," +
                "'code': 261" +
        "}," +
        "{" +
            "'en':'Malawi'," +
                "'es':'Malawi'," +
                "'zh':'马拉维'," +
                "'locale':'MW'," +
                "'code': 265" +
        "}," +
        "{" +
            "'en':'Malaysia'," +
                "'es':'Malasia'," +
                "'zh':'马来西亚'," +
                "'locale':'MY'," +
                "'code': 60" +
        "}," +
        "{" +
            "'en':'Maldives'," +
                "'es':'Maldivas'," +
                "'zh':'马尔代夫'," +
                "'locale':'MV'," +
                "'code': 960" +
        "}," +
        "{" +
            "'en':'Mali'," +
                "'es':'Mali'," +
                "'zh':'马里'," +
                "'locale':'ML'," +
                "'code': 223" +
        "}," +
        "{" +
            "'en':'Malta'," +
                "'es':'Malta'," +
                "'zh':'马耳他'," +
                "'locale':'MT'," +
                "'code': 356" +
        "}," +
        "{" +
            "'en':'Mariana Is'," +
                "'es':'Islas Marianas'," +
                "'zh':'马里亚那群岛'," +
                "'locale':'MP'," +
                "'code': 1670" +
        "}," +
        "{" +
            "'en':'Martinique'," +
                "'es':'Martinica'," +
                "'zh':'马提尼克'," +
                "'locale':'MQ'," +
                "'code': 596" +
        "}," +
        "{" +
            "'en':'Mauritius'," +
                "'es':'Mauricio'," +
                "'zh':'毛里求斯'," +
                "'locale':'MU'," +
                "'code': 230" +
        "}," +
        "{" +
            "'en':'Mexico'," +
                "'es':'Mexico'," +
                "'zh':'墨西哥'," +
                "'locale':'MX'," +
                "'code': 52" +
        "}," +
        "{" +
            "'en':'Moldova,Republic of'," +
                "'es':'Republica de Moldova'," +
                "'zh':'摩尔多瓦'," +
                "'locale':'MD'," +
                "'code': 373" +
        "}," +
        "{" +
            "'en':'Monaco'," +
                "'es':'Monaco'," +
                "'zh':'摩纳哥'," +
                "'locale':'MC'," +
                "'code': 377" +
        "}," +
        "{" +
            "'en':'Mongolia'," +
                "'es':'Mongolia'," +
                "'zh':'蒙古'," +
                "'locale':'MN'," +
                "'code': 976" +
        "}," +
        "{" +
            "'en':'Montserrat Is'," +
                "'es':'Isla de Montserrat'," +
                "'zh':'蒙特塞拉特岛'," +
                "'locale':'MS'," +
                "'code': 1664" +
        "}," +
        "{" +
            "'en':'Morocco'," +
                "'es':'Marruecos'," +
                "'zh':'摩洛哥'," +
                "'locale':'MA'," +
                "'code': 212" +
        "}," +
        "{" +
            "'en':'Mozambique'," +
                "'es':'Mozambique'," +
                "'zh':'莫桑比克'," +
                "'locale':'MZ'," +
                "'code': 258" +
        "}," +
        "{" +
            "'en':'Namibia'," +
                "'es':'Namibia'," +
                "'zh':'纳米比亚'," +
                "'locale':'NA'," +
                "'code': 264" +
        "}," +
        "{" +
            "'en':'Nauru'," +
                "'es':'Nauru'," +
                "'zh':'瑙鲁'," +
                "'locale':'NR'," +
                "'code': 674" +
        "}," +
        "{" +
            "'en':'Nepal'," +
                "'es':'Nepal'," +
                "'zh':'尼泊尔'," +
                "'locale':'NP'," +
                "'code': 977" +
        "}," +
        "{" +
            "'en':'Netheriands Antilles'," +
                "'es':'Antillas Neerlandesas'," +
                "'zh':'荷属安的列斯'," +
                "'locale':'AN'," +
                "'code': 599" +
        "}," +
        "{" +
            "'en':'Netherlands'," +
                "'es':'Países Bajos'," +
                "'zh':'荷兰'," +
                "'locale':'NL'," +
                "'code': 31" +
        "}," +
        "{" +
            "'en':'New Zealand'," +
                "'es':'Nueva Zelanda'," +
                "'zh':'新西兰'," +
                "'locale':'NZ'," +
                "'code': 64" +
        "}," +
        "{" +
            "'en':'Nicaragua'," +
                "'es':'Nicaragua'," +
                "'zh':'尼加拉瓜'," +
                "'locale':'NI'," +
                "'code': 505" +
        "}," +
        "{" +
            "'en':'Niger'," +
                "'es':'Niger'," +
                "'zh':'尼日尔'," +
                "'locale':'NE'," +
                "'code': 227" +
        "}," +
        "{" +
            "'en':'Nigeria'," +
                "'es':'Nigeria'," +
                "'zh':'尼日利亚'," +
                "'locale':'NG'," +
                "'code': 234" +
        "}," +
        "{" +
            "'en':'North Korea'," +
                "'es':'Korea del Norte'," +
                "'zh':'朝鲜'," +
                "'locale':'KP'," +
                "'code': 850" +
        "}," +
        "{" +
            "'en':'Norway'," +
                "'es':'Noruega'," +
                "'zh':'挪威'," +
                "'locale':'NO'," +
                "'code': 47" +
        "}," +
        "{" +
            "'en':'Oman'," +
                "'es':'Oman'," +
                "'zh':'阿曼'," +
                "'locale':'OM'," +
                "'code': 968" +
        "}," +
        "{" +
            "'en':'Pakistan'," +
                "'es':'Pakistan'," +
                "'zh':'巴基斯坦'," +
                "'locale':'PK'," +
                "'code': 92" +
        "}," +
        "{" +
            "'en':'Panama'," +
                "'es':'Panama'," +
                "'zh':'巴拿马'," +
                "'locale':'PA'," +
                "'code': 507" +
        "}," +
        "{" +
            "'en':'Papua New Guinea'," +
                "'es':'Papua Nueva Guinea'," +
                "'zh':'巴布亚新几内亚'," +
                "'locale':'PG'," +
                "'code': 675" +
        "}," +
        "{" +
            "'en':'Paraguay'," +
                "'es':'Paraguay'," +
                "'zh':'巴拉圭'," +
                "'locale':'PY'," +
                "'code': 595" +
        "}," +
        "{" +
            "'en':'Peru'," +
                "'es':'Peru'," +
                "'zh':'秘鲁'," +
                "'locale':'PE'," +
                "'code': 51" +
        "}," +
        "{" +
            "'en':'Philippines'," +
                "'es':'Filipinas'," +
                "'zh':'菲律宾'," +
                "'locale':'PH'," +
                "'code': 63" +
        "}," +
        "{" +
            "'en':'Poland'," +
                "'es':'Polonia'," +
                "'zh':'波兰'," +
                "'locale':'PL'," +
                "'code': 48" +
        "}," +
        "{" +
            "'en':'French Polynesia'," +
                "'es':'Polinesia Francesa'," +
                "'zh':'法属玻利尼西亚'," +
                "'locale':'PF'," +
                "'code': 689" +
        "}," +
        "{" +
            "'en':'Portugal'," +
                "'es':'Portugal'," +
                "'zh':'葡萄牙'," +
                "'locale':'PT'," +
                "'code': 351" +
        "}," +
        "{" +
            "'en':'Puerto Rico'," +
                "'es':'Puerto Rico'," +
                "'zh':'波多黎各'," +
                "'locale':'PR'," +
                "'code': 1787" +
        "}," +
        "{" +
            "'en':'Qatar'," +
                "'es':'Qatar'," +
                "'zh':'卡塔尔'," +
                "'locale':'QA'," +
                "'code': 974" +
        "}," +
        "{" +
            "'en':'Reunion'," +
                "'es':'Reunion'," +
                "'zh':'留尼旺'," +
                "'locale':'RE'," +
                "'code': 262" +
        "}," +
        "{" +
            "'en':'Romania'," +
                "'es':'Rumania'," +
                "'zh':'罗马尼亚'," +
                "'locale':'RO'," +
                "'code': 40" +
        "}," +
        "{" +
            "'en':'Russia'," +
                "'es':'Rusia'," +
                "'zh':'俄罗斯'," +
                "'locale':'RU'," +
                "'code': 7" +
        "}," +
        "{" +
            "'en':'Saint Lucia'," +
                "'es':'Santa Lucía'," +
                "'zh':'圣卢西亚'," +
                "'locale':'LC'," +
                "'code': 1758" +
        "}," +
        "{" +
            "'en':'Saint Vincent'," +
                "'es':'San Vicente'," +
                "'zh':'圣文森特岛'," +
                "'locale':'VC'," +
                "'code': 1784" +
        "}," +
        "{" +
            "'en':'Samoa Eastern'," +
                "'es':'Samoa Oriental'," +
                "'zh':'东萨摩亚(美)'," +
                "'locale':'AS'," +
                "'code': 684" +
        "}," +
        "{" +
            "'en':'Samoa Western'," +
                "'es':'Samoa Occidental'," +
                "'zh':'西萨摩亚'," +
                "'locale':'WS'," +
                "'code': 685" +
        "}," +
        "{" +
            "'en':'San Marino'," +
                "'es':'San Marino'," +
                "'zh':'圣马力诺'," +
                "'locale':'SM'," +
                "'code': 378" +
        "}," +
        "{" +
            "'en':'Sao Tome and Principe'," +
                "'es':'Santo Tomé y Príncipe'," +
                "'zh':'圣多美和普林西比'," +
                "'locale':'ST'," +
                "'code': 239" +
        "}," +
        "{" +
            "'en':'Saudi Arabia'," +
                "'es':'Arabia Saudita'," +
                "'zh':'沙特阿拉伯'," +
                "'locale':'SA'," +
                "'code': 966" +
        "}," +
        "{" +
            "'en':'Senegal'," +
                "'es':'Senegal'," +
                "'zh':'塞内加尔'," +
                "'locale':'SN'," +
                "'code': 221" +
        "}," +
        "{" +
            "'en':'Seychelles'," +
                "'es':'Seychelles'," +
                "'zh':'塞舌尔'," +
                "'locale':'SC'," +
                "'code': 248" +
        "}," +
        "{" +
            "'en':'Sierra Leone'," +
                "'es':'Sierra Leona'," +
                "'zh':'塞拉利昂'," +
                "'locale':'SL'," +
                "'code': 232" +
        "}," +
        "{" +
            "'en':'Singapore'," +
                "'es':'Singapur'," +
                "'zh':'新加坡'," +
                "'locale':'SG'," +
                "'code': 65" +
        "}," +
        "{" +
            "'en':'Slovakia'," +
                "'es':'Eslovaquia'," +
                "'zh':'斯洛伐克'," +
                "'locale':'SK'," +
                "'code': 421" +
        "}," +
        "{" +
            "'en':'Slovenia'," +
                "'es':'Eslovenia'," +
                "'zh':'斯洛文尼亚'," +
                "'locale':'SI'," +
                "'code': 386" +
        "}," +
        "{" +
            "'en':'Solomon Is'," +
                "'es':'Islas Salomón'," +
                "'zh':'所罗门群岛'," +
                "'locale':'SB'," +
                "'code': 677" +
        "}," +
        "{" +
            "'en':'Somali'," +
                "'es':'Somalia'," +
                "'zh':'索马里'," +
                "'locale':'SO'," +
                "'code': 252" +
        "}," +
        "{" +
            "'en':'South Africa'," +
                "'es':'Sudafrica'," +
                "'zh':'南非'," +
                "'locale':'ZA'," +
                "'code': 27" +
        "}," +
        "{" +
            "'en':'Spain'," +
                "'es':'España'," +
                "'zh':'西班牙'," +
                "'locale':'ES'," +
                "'code': 34" +
        "}," +
        "{" +
            "'en':'Sri Lanka'," +
                "'es':'Sri Lanka'," +
                "'zh':'斯里兰卡'," +
                "'locale':'LK'," +
                "'code': 94" +
        "}," +
        "{" +
            "'en':'St.Lucia'," +
                "'es':'Santa Lucia'," +
                "'zh':'圣卢西亚'," +
                "'locale':'LC'," +
                "'code': 1758" +
        "}," +
        "{" +
            "'en':'St.Vincent'," +
                "'es':'San Vicente'," +
                "'zh':'圣文森特'," +
                "'locale':'VC'," +
                "'code': 1784" +
        "}," +
        "{" +
            "'en':'Sudan'," +
                "'es':'Sudan'," +
                "'zh':'苏丹'," +
                "'locale':'SD'," +
                "'code': 249" +
        "}," +
        "{" +
            "'en':'Suriname'," +
                "'es':'Suriname'," +
                "'zh':'苏里南'," +
                "'locale':'SR'," +
                "'code': 597" +
        "}," +
        "{" +
            "'en':'Swaziland'," +
                "'es':'Suazilandia'," +
                "'zh':'斯威士兰'," +
                "'locale':'SZ'," +
                "'code': 268" +
        "}," +
        "{" +
            "'en':'Sweden'," +
                "'es':'Suecia'," +
                "'zh':'瑞典'," +
                "'locale':'SE'," +
                "'code': 46" +
        "}," +
        "{" +
            "'en':'Switzerland'," +
                "'es':'Suiza'," +
                "'zh':'瑞士'," +
                "'locale':'CH'," +
                "'code': 41" +
        "}," +
        "{" +
            "'en':'Syria'," +
                "'es':'Siria'," +
                "'zh':'叙利亚'," +
                "'locale':'SY'," +
                "'code': 963" +
        "}," +
        "{" +
            "'en':'Taiwan'," +
                "'es':'Taiwan'," +
                "'zh':'台湾省'," +
                "'locale':'TW'," +
                "'code': 886" +
        "}," +
        "{" +
            "'en':'Tajikstan'," +
                "'es':'Tajikstan'," +
                "'zh':'塔吉克斯坦'," +
                "'locale':'TJ'," +
                "'code': 992" +
        "}," +
        "{" +
            "'en':'Tanzania'," +
                "'es':'Tanzania'," +
                "'zh':'坦桑尼亚'," +
                "'locale':'TZ'," +
                "'code': 255" +
        "}," +
        "{" +
            "'en':'Thailand'," +
                "'es':'Tailandia'," +
                "'zh':'泰国'," +
                "'locale':'TH'," +
                "'code': 66" +
        "}," +
        "{" +
            "'en':'Togo'," +
                "'es':'Togo'," +
                "'zh':'多哥'," +
                "'locale':'TG'," +
                "'code': 228" +
        "}," +
        "{" +
            "'en':'Tonga'," +
                "'es':'Tonga'," +
                "'zh':'汤加'," +
                "'locale':'TO'," +
                "'code': 676" +
        "}," +
        "{" +
            "'en':'Trinidad and Tobago'," +
                "'es':'Trinidad y Tobago'," +
                "'zh':'特立尼达和多巴哥'," +
                "'locale':'TT'," +
                "'code': 1809" +
        "}," +
        "{" +
            "'en':'Tunisia'," +
                "'es':'Tunisia'," +
                "'zh':'突尼斯'," +
                "'locale':'TN'," +
                "'code': 216" +
        "}," +
        "{" +
            "'en':'Turkey'," +
                "'es':'Turquia'," +
                "'zh':'土耳其'," +
                "'locale':'TR'," +
                "'code': 90" +
        "}," +
        "{" +
            "'en':'Turkmenistan'," +
                "'es':'Turkmenistan'," +
                "'zh':'土库曼斯坦'," +
                "'locale':'TM'," +
                "'code': 993" +
        "}," +
        "{" +
            "'en':'Uganda'," +
                "'es':'Uganda'," +
                "'zh':'乌干达'," +
                "'locale':'UG'," +
                "'code': 256" +
        "}," +
        "{" +
            "'en':'Ukraine'," +
                "'es':'Ucrania'," +
                "'zh':'乌克兰'," +
                "'locale':'UA'," +
                "'code': 380" +
        "}," +
        "{" +
            "'en':'United Arab Emirates'," +
                "'es':'Emiratos Arabes Unidos'," +
                "'zh':'阿拉伯联合酋长国'," +
                "'locale':'AE'," +
                "'code': 971" +
        "}," +
        "{" +
            "'en':'United Kingdom'," +
                "'es':'Reino unido'," +
                "'zh':'英国'," +
                "'locale':'GB'," +
                "'code': 44" +
        "}," +
        "{" +
            "'en':'United States of America'," +
                "'es':'Estados Unidos de America'," +
                "'zh':'美国'," +
                "'locale':'US'," +
                "'code': 1" +
        "}," +
        "{" +
            "'en':'Uruguay'," +
                "'es':'Uruguay'," +
                "'zh':'乌拉圭'," +
                "'locale':'UY'," +
                "'code': 598" +
        "}," +
        "{" +
            "'en':'Uzbekistan'," +
                "'es':'Uzbekistan'," +
                "'zh':'乌兹别克斯坦'," +
                "'locale':'UZ'," +
                "'code': 998" +
        "}," +
        "{" +
            "'en':'Venezuela'," +
                "'es':'Venezuela'," +
                "'zh':'委内瑞拉'," +
                "'locale':'VE'," +
                "'code': 58" +
        "}," +
        "{" +
            "'en':'Vietnam'," +
                "'es':'Vietnam'," +
                "'zh':'越南'," +
                "'locale':'VN'," +
                "'code': 84" +
        "}," +
        "{" +
            "'en':'Yemen'," +
                "'es':'Yemen'," +
                "'zh':'也门'," +
                "'locale':'YE'," +
                "'code': 967" +
        "}," +
        "{" +
            "'en':'Yugoslavia'," +
                "'es':'Yugoslavia'," +
                "'zh':'南斯拉夫'," +
                "'locale':'YU'," +
                "'code': 381" +
        "}," +
        "{" +
            "'en':'Zimbabwe'," +
                "'es':'Zimbabue'," +
                "'zh':'津巴布韦'," +
                "'locale':'ZW'," +
                "'code': 263" +
        "}," +
        "{" +
            "'en':'Zaire'," +
                "'es':'Zaire'," +
                "'zh':'扎伊尔'," +
                "'locale':'ZR'," +
                "'code': 243" +
        "}," +
        "{" +
            "'en':'Zambia'," +
                "'es':'Zambia'," +
                "'zh':'赞比亚'," +
                "'locale':'ZM'," +
                "'code': 260" +
        "}" +
        "]";
        // Parses the whole literal into a fastjson array on every call; the result is not cached.
        // Nothing in this method catches exceptions. If an edit breaks the JSON syntax, the
        // exception from the parser reaches every caller of getRegions at runtime rather than
        // failing the build.
        JSONArray jsonArray = JSON.parseArray(s);
        // Tracks the locale strings already turned into a Region during this call only. It is
        // created fresh each time, so deduplication never carries over between calls. It is keyed
        // on locale alone, not on name or code, so entries that differ only in name but share a
        // locale are treated as the same region.
        Set<String> seenLocales = new HashSet<String>();
        // Walks the array in literal order, index 0 first. That order is what makes "first
        // occurrence wins" below hold. An empty array would skip the loop and return an empty
        // list.
        for(int i = 0; i < jsonArray.size(); i++){
            // Each element of the literal is a JSON object, so it is read as one. The values are
            // then copied out of it field by field below.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Set.add returns false when the locale string is already present, so only the first
            // entry for each locale survives. For example, 'LC' is first met at Saint Lucia, which
            // is kept, and the later St.Lucia entry with the same 'LC' is skipped. In the same
            // way, Saint Vincent is kept and the later St.Vincent entry for 'VC' is dropped, so
            // the names 'St.Lucia' and '圣文森特' never reach the result. An entry without a locale
            // key would add null: the first such entry would be kept and any later one skipped.
            if(!seenLocales.add(jsonObject.getString("locale"))){
                // Skips the rest of the loop body, so a duplicate is neither built nor added. The
                // list can therefore be shorter than the array.
                continue;
            }
            // Region is a static nested class, so this static method can create it without any
            // Const instance. The fields below are assigned directly rather than through the
            // setters; code nested in Const may touch Region's private fields.
            Region region = new Region();
            // getIntValue yields a primitive int, so an entry missing the code key would get 0
            // rather than null. Codes are not unique. Canada and the United States both carry 1,
            // and Kazakstan and Russia both carry 7. Dominica Rep., Grenada and Trinidad and
            // Tobago all carry 1809. Each of these is still kept because its locale string
            // differs, so a lookup by code alone can match several regions.
            region.code = jsonObject.getIntValue("code");
            // getString returns null for a missing key, so a Region built from an entry without en
            // would have a null English name. getShowRegion would then return null for every
            // non-Chinese language.
            region.en = jsonObject.getString("en");
            // The Spanish name is stored but getShowRegion never reads it. It is only reachable
            // through getEs.
            region.es = jsonObject.getString("es");
            // This is the same value that was just added to seenLocales, so within one returned
            // list every Region has a distinct locale string.
            region.locale = jsonObject.getString("locale");
            // The Chinese name, which getShowRegion returns when the saved language matches one of
            // its two Chinese locales. For example, the CN entry stores '中国' and the HK entry
            // stores '中国香港'.
            region.zh = jsonObject.getString("zh");
            // Appended at the end, so the list keeps the literal's order minus the skipped
            // duplicates.
            regions.add(region);
        }
        // Returns the newly built list. The caller owns it; nothing else holds a reference to it
        // or to its Region objects.
        return  regions;
    }

    /**
     * One country or region entry. It is Serializable, and its state is one int and four Strings,
     * all of which default Java serialization writes out. Being a static nested class, it holds no
     * hidden reference to a Const instance, which is what lets the static getRegions create it.
     * The private fields are reached from outside only through the getters and setters below.
     */
    public static class Region implements Serializable {

        /**
         * Numeric code copied from the code key. It is not a unique key, since several entries
         * share a value. A Region created with new Region() and never given setCode keeps the int
         * default of 0.
         */
        private int code;
        /**
         * English name, returned by getShowRegion for every saved language except the two Chinese
         * locales it checks.
         */
        private String en;
        /**
         * Spanish name. getShowRegion does not use it, so even a Spanish saved locale shows the
         * English name.
         */
        private String es;
        /**
         * Two-letter uppercase locale string, such as 'CN' or 'HK'. It is the only field that
         * getRegions keeps unique within its result. Nothing prevents setLocale from giving two
         * Regions the same value afterwards.
         */
        private String locale;
        /**
         * Chinese name, returned by getShowRegion when the saved locale matches
         * Locale.SIMPLIFIED_CHINESE or LanguageUtil.hongKongLocale.
         */
        private String zh;


        /**
         * Returns the stored code, which is 0 if it was never set and shared with other regions in
         * several cases.
         */
        public int getCode() {
            return code;
        }

        /**
         * Returns the English name, or null if it was never set.
         */
        public String getEn() {
            return en;
        }

        /**
         * Returns the Spanish name, or null if it was never set. No other method here reads this
         * field.
         */
        public String getEs() {
            return es;
        }

        /**
         * Returns the locale string. Within a list from getRegions, this is the field that tells
         * regions apart.
         */
        public String getLocale() {
            return locale;
        }

        /**
         * Chooses which stored name to display. The choice is made afresh on each call from the
         * currently saved language, so a language change shows up on the next call without
         * rebuilding the Region. Only the Chinese and English names can be returned; a null stored
         * name is returned as is.
         */
        public String getShowRegion(){
            // Reads the saved locale through LanguageUtil, using the context held by
            // YDApiClient.INSTANCE at call time. Which Locale comes back for that context is
            // decided in LanguageUtil. This method only compares the result and does not cache it.
            Locale savedLocale = LanguageUtil.getSavedLocale(YDApiClient.INSTANCE.getContext());
            // Uses == on the Locale objects, so only these exact instances match. A Locale that is
            // equal by equals() but built separately, such as new Locale("zh", "CN"), compares
            // false and gets the English name. A null saved locale also compares false without
            // throwing, which leads to the English branch.
            if(savedLocale==Locale.SIMPLIFIED_CHINESE ||savedLocale==LanguageUtil.hongKongLocale){
                // Chinese branch. For the CN region this returns '中国'; for the HK region it
                // returns '中国香港'.
                return getZh();
            }else {
                // Every other saved locale, including Spanish or null, lands here. For the CN
                // region this returns 'China', and for the HK region 'Hongkong'.
                return getEn();
            }
        }


        /**
         * Returns the Chinese name, or null if it was never set. getShowRegion reads it through
         * this getter.
         */
        public String getZh() {
            return zh;
        }

        /**
         * Plain assignment with no range check, so any int is accepted, including 0 or a negative
         * value. Nothing here keeps codes unique.
         */
        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Replaces the English name. The change shows up in getShowRegion for every saved language
         * except the two Chinese locales it checks.
         */
        public void setEn(String en) {
            this.en = en;
        }

        /**
         * Replaces the Spanish name, which only getEs exposes.
         */
        public void setEs(String es) {
            this.es = es;
        }

        /**
         * Plain assignment. The uniqueness that getRegions gives to locale strings does not apply
         * to values set here, so a caller can make two Regions share one locale.
         */
        public void setLocale(String locale) {
            this.locale = locale;
        }

        /**
         * Replaces the Chinese name that getShowRegion returns for the simplified Chinese or
         * hongKongLocale saved locale.
         */
        public void setZh(String zh) {
            this.zh = zh;
        }
    }
}
