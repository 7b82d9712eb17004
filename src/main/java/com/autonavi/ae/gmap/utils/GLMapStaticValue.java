/*
 * Holds the map engine's shared numeric codes: zoom and camera limits, data-type ids, gesture
 * types and states, view modes and states, parameter identifiers, content bit flags and
 * render-stage codes. Every member is a public static final primitive or String with a constant
 * initializer, so the compiler copies each value into the code that uses it, and changing one here
 * means recompiling those users too. The class has no instance state and no methods, and all its
 * groups are plain ints, so the compiler does not stop a code from one group being passed where
 * another is expected.
 */
package com.autonavi.ae.gmap.utils;

public class GLMapStaticValue {

    /**
     * The float level limits run from 3.0 to 20.0, while the int zoom limits further down run from
     * 3 to 19, so the two pairs agree on the minimum but not the maximum.
     */
    public static final float DEFAULT_MAXLEVEL = 20.0f;
    public static final float DEFAULT_MINLEVEL = 3.0f;

    /**
     * The fluent duration (800) is longer than the normal one (500), and both are in the same
     * unit.
     */
    public static final int ANIMATION_FLUENT_TIME = 800;
    public static final int ANIMATION_NORMAL_TIME = 500;

    /**
     * The packer area is twice as tall as it is wide: 512 by 1024, both powers of two, for 524288
     * cells in all.
     */
    public static final int DEFAULT_RECTPACKER_WIDTH = 512;
    public static final int DEFAULT_RECTPACKER_HEIGHT = 1024;

    /**
     * The far-clip camera angle limit (40) sits below the overall camera header limit (65).
     */
    public static final int MAX_FARCLIPANGLE_CAMERAHEADERANGLE = 40;
    public static final int MAX_CAMERA_HEADER_DEGREE = 65;

    /**
     * These int limits are separate from the float level limits above, so code that clamps with
     * one pair and checks with the other will treat level 19.5 differently.
     */
    public static final int MAX_ZOOM = 19;
    public static final int MIN_ZOOM = 3;
    public static final int DEFAULT_WORLDGRID_SHOW_ZOOM = 7;

    public static final int MARKER_VERTEX_BUFFER_OBJECT_STRIDE = 36;

    public static final String DEFAULT_MAPLANGUAGE = "zh_cn";

    /**
     * PNG is 0 and JPG is 1, so a zero-initialized field reads as PNG.
     */
    public static final int AMAP_TEXTUREDATATYPE_PNG = 0; // PNG图
    public static final int AMAP_TEXTUREDATATYPE_JPG = 1; // JPG图

    /**
     * Because this is a compile-time constant false, javac leaves out the body of any if-statement
     * whose condition is this flag alone.
     */
    public static final boolean USE_SCALE_ROATE_INTERIAL_GESTURE = false;

    // 数据类型，与ae端保持一致
    public static final int AM_DATA_ROADMAP = 0;   //矢量 AM_DATA_ROADMAP
    /**
     * The data-type ids run from 0 to 13, then jump to 15, so 14 is unused.
     */
    public static final int AM_DATA_GEO_BUILDING = 1;
    public static final int AM_DATA_BMP_BASEMAP = 2;
    public static final int AM_DATA_SATELLITE = 3;
    public static final int AM_DATA_VEC_TMC = 4;
    public static final int AM_DATA_SCREEN = 5;
    public static final int AM_DATA_MODEL = 6;
    public static final int AM_DATA_STANDARD = 7;
    public static final int AM_DATA_POI = 8;
    public static final int AM_DATA_VERSION = 9;
    public static final int AM_DATA_INDOOR = 10;
    public static final int AM_DATA_GUIDE = 11;
    public static final int AM_DATA_MAPHEAT = 12;
    public static final int AM_DATA_OPENLAYER = 13;
    public static final int AM_DATA_GEOMETRY = 15;

    // 防止和DATA_TYPE重合
    public static final int AM_DATA_SCENIC_WIDGET = 101;

    // callback cmd define
    public static final int AM_CALLBACK_CHANGEMAPLOGO = 10001;
    /**
     * The callback command codes start at 10001, far above the data-type ids and the 101 widget
     * id, so the ranges do not overlap.
     */
    public static final int AM_CALLBACK_NEED_NEXTFRAME = 10002;

    public static final int ALLOW_CAMERA_HEAD_CHANGE = 3;

    public static final int TEXTURE_BOARD_ICON = 19;

    /**
     * The gesture message codes run from 0 to 4 and reuse the same small numbers as the view mode
     * and state codes below.
     */
    public static final int AMAPVIEW_MSG_GESTURE_MOVE = 0;
    public static final int AMAPVIEW_MSG_GESTURE_SCALE = 1;
    public static final int AMAPVIEW_MSG_GESTURE_ROTATE = 2;
    public static final int AMAPVIEW_MSG_GESTURE_TILT = 3;
    public static final int AMAPVIEW_MSG_NAVIOVERLAY_STATE = 4;
    /**
     * The gesture type codes start at 1 rather than 0 and go up to 0x000a (10) for a composed
     * gesture, so zero matches no gesture type.
     */
    public static final int EAMapGestureTypeTapZoomIn = 0x0001;
    public static final int EAMapGestureTypeTapZoomOut = 0x0002;
    /**
     * The extra leading zero digit does not change the value; this is still 3.
     */
    public static final int EAMapGestureTypeMove = 0x0000003;
    public static final int EAMapGestureTypePinchZoom = 0x0004;
    public static final int EAMapGestureTypeRotation = 0x0005;
    public static final int EAMapGestureTypeCameraHeader = 0x0006;
    public static final int EAMapGestureTypeLongPress = 0x0007;
    public static final int EAMapGestureTypeSingleTap = 0x0008;
    public static final int EAMapGestureTypeSingleZoom = 0x0009;
    public static final int EAMapGestureTypeComposed = 0x000a;

    /**
     * Gesture states count up from 0 (Possible) through 6, so a zero-initialized state reads as
     * Possible.
     */
    public static final int EAMapGestureStatePossible = 0x0000;
    public static final int EAMapGestureStateBegan = 0x0001;
    public static final int EAMapGestureStateChanged = 0x0002;
    public static final int EAMapGestureStateEnded = 0x0003;
    public static final int EAMapGestureStateCancelled = 0x0004;
    public static final int EAMapGestureStateFailed = 0x0005;
    public static final int EAMapGestureStateRecognized = 0x0006;// EASMapGestureStateEnded
    /**
     * The mode, state and time codes below each restart at 0, so a value can only be read
     * correctly by knowing which group it came from.
     */
    public static final int MAPVIEW_MODE_NORAML = 0;
    public static final int MAPVIEW_MODE_SATELLITE = 1;// 卫星
    public static final int MAPVIEW_MODE_BUS = 2;// 公交
    /**
     * The view states run from 0 to 10 without gaps.
     */
    public static final int MAPVIEW_STATE_NORMAL = 0;
    public static final int MAPVIEW_STATE_PREVIEW_CAR = 1;
    public static final int MAPVIEW_STATE_PREVIEW_BUS = 2;
    public static final int MAPVIEW_STATE_PREVIEW_FOOT = 3;
    public static final int MAPVIEW_STATE_NAVI_CAR = 4;
    public static final int MAPVIEW_STATE_NAVI_BUS = 5;
    public static final int MAPVIEW_STATE_NAVI_FOOT = 6;
    public static final int MAPVIEW_STATE_CAMERA_PHOTO = 7;
    public static final int MAPVIEW_STATE_CAMERA_OPENLAYER = 8;
    public static final int MAPVIEW_STATE_CAMERA_FESTIVAL_SKIN = 9;
    public static final int MAPVIEW_STATE_CAMERA_SEARCH = 10;
    /**
     * Day is 0 and night is 1, so a zero-initialized field reads as day.
     */
    public static final int MAPVIEW_TIME_DAY = 0;
    public static final int MAPVIEW_TIME_NIGHT = 1;
    /**
     * From here down to the cancel-single-tap key, the values 1, 2 and 4 through 19 are each used
     * once and 3 is unused; they are not listed in numeric order, so a new key must be checked
     * against the whole run.
     */
    public static final int IS_3D_MAP_MODE = 1;
    public static final int SINGLE_FINGER_ZOOM = 4;
    public static final int CENTER_X = 7;
    public static final int CENTER_Y = 8;
    public static final int CAMER_ANGLE = 9;
    public static final int MAP_LEVEL = 10;
    public static final int MAP_ANGLE = 11;
    public static final int MAPVIEW_LEFT = 13;
    public static final int MAPVIEW_TOP = 14;
    public static final int HAS_USER_SET_LEFTTOP = 15;
    public static final int IS_SHOW_BUILDTEXTURE = 12;
    public static final int IS_TRAFFIC_ON = 16;
    public static final int ENABLE_CLEAR_FOCUS = 17;
    public static final int IS_NORMAL_TRAFFIC = 2;
    public static final int IS_SHOW_BUILD_MODEL = 18;
    public static final int IS_LOCK_ROTATE = 6;
    public static final int IS_LOCK_HOVER = 19;
    public static final int NEED_CANCEL_SINGLE_TAP = 5;


    /******************* 新画图层参数 ************************/
    // ae 地图绘制参数统一接口
    public static final int AM_PARAMETERNAME_VBO_ENABLE = 1001; // VBO是否创建
    public static final int AM_PARAMETERNAME_RASTER_ENABLE = 1011;// 栅格树
    public static final int AM_PARAMETERNAME_PROCESS_BUILDING = 1021;// 普通3D建筑物
    public static final int AM_PARAMETERNAME_PROCESS_3DOBJECT = 1022;// 非普通3D建筑物
    public static final int AM_PARAMETERNAME_PROCESS_ROADARROW = 1023;// 道路箭头
    public static final int AM_PARAMETERNAME_PROCESS_LABEL = 1024;// Label
    public static final int AM_PARAMETERNAME_PROCESS_INDOOR = 1026;
    public final static int AM_PARAMETERNAME_PROCESS_GUIDE = 1027;

    // 导览场景化
    public final static int AM_PARAMETERNAME_SCENIC_WIDGET_FILTER_INDEX = 1028;
    public final static int AM_PARAMETERNAME_SCENIC_WIDGET_ICON_CONTER = 1029;

    /*************** 新增参数 ******************/
    public static final int AM_PARAMETERNAME_MAXFPS = 2301; // 控制目前刷新帧率
    /**
     * This block is not sorted by value and shares one number space with the 10xx drawing
     * identifiers above; every parameter identifier in the file is distinct, so a new one must be
     * checked against all of them, not just its neighbours.
     */
    public static final int AM_PARAMETERNAME_FORCE_NAVI_LABEL = 1900; // 是否强制将点标注放在UI标注绘制
    public static final int AM_PARAMETERNAME_ON_OFF_ASYN_TASK = 2501; // 控制是否建立异步数据线程

    public static final int AM_PARAMETERNAME_ON_OFF_DBLITE = 2601; // 数据缓存
    public static final int AM_PARAMETERNAME_CACHE = 2602; // AE目录（智能云缓存）
    public static final int AM_PARAMETERNAME_CLEAN_SELECTED_SUBWAY = 2014; // 清除室内图选中特征

    public static final int AM_PARAMETERNAME_NETWORK = 5001; // 网络状态检测
    public static final int AM_PARAMETERNAME_REALCITY_ANIMATE = 3003; // 设置实景图是否需要动画
    public static final int AM_PARAMETERNAME_REALCITY_3DLINEVALID = 3002; // 设置设置实景图3D道路面是否能渲染
    public static final int AM_PARAMETERNAME_PROCESS_REALCITY = 3001; // 设置实景图是否能渲染
    public static final int AM_PARAMETERNAME_NIGHT = 2401; // 日夜模式
    public static final int AM_PARAMETERNAME_MAPMODESTATE = 2013; // 地图状态
    public static final int AM_PARAMETERNAME_CLEAR_INDOORBUILDING_DATA = 2019; // 清空室内图数据
    public static final int AM_PARAMETERNAME_SHOW_POI_FILTER = 5101; // 导览屏蔽筛选功能
    public static final int AM_PARAMETERNAME_HALF_LEVEL_ZOOM = 4001; // 地图小数级别
    public static final int AM_PARAMETERNAME_TRAFFIC = 2010; //实时路况开关
    public static final int AM_PARAMETERNAME_SETTRAFFICTEXTURE = 2033;//设置实时路况纹理
    public static final int AM_PARAMETERNAME_SETISSTIMAP = 2012;//设置地图前后台状态
    public static final int AM_PARAMETERNAME_MAP_TEXTSCALE = 2052;//文字大小适配配置
    public static final int AM_PARAMETERNAME_RESTORED_MAPMODESTATE = 2053;	// 恢复用户设置的mapMode
    public static final int AM_PARAMETERNAME_SHOW_BUILDING_TEXTURE = 2034;//关闭室内图纹理
    public static final int AM_PARAMETERNAME_SHOW_BUILDING_MARK = 2017;//关闭室内图马池标注
    public static final int AM_PARAMETERNAME_SHOW_BUILDING_NORMAL = 2016;//关闭室内图普通标注
    public static final int AM_PARAMETERNAME_TEXTURE_ICON_INFO = 2021;//纹理数据
    public static final int AM_PARAMETERNAME_SHOW_OPENLAYER = 2020;//开放图层
    public static final int AM_PARAMETERNAME_SHOW_CONTENT = 2702;	// visible content
    public static final int AM_PARAMETERNAME_SHOW_OPTION = 2701;	// margin
    public static final int AM_PARAMETERNAME_SHOW_BUILDING_POI = 2018;//关闭室内图POI标注
    public static final int AM_PARAMETERNAME_MAP_VALUE = 2051;//获取地图原生值（ae内置）
    public static final int AM_PARAMETERNAME_MAP_HEAT = 2015;//动态地图热力图开关

    // 地图内容设置
    // 是否显示道路
    public static final int AN_MAP_CONTENT_SHOW_ROAD = 0x0001;
    // 是否显示建筑物
    public static final int AN_MAP_CONTENT_SHOW_BUILDING = 0x0002;
    // 是否显示卫星
    public static final int AN_MAP_CONTENT_SHOW_SATELLITE = 0x0004;
    // 是否显示路况
    public static final int AN_MAP_CONTENT_SHOW_TMC = 0x0008;
    // 是否显示行政区划
    public static final int AN_MAP_CONTENT_SHOW_REGION = 0x0010;
    // 是否显示POI
    public static final int AN_MAP_CONTENT_SHOW_POI = 0x0020;
    // 是否显示室内图
    public static final int AN_MAP_CONTENT_SHOW_INDOOR = 0x0040;
    // 是否显示开放图层
    public static final int AN_MAP_CONTENT_SHOW_OPENLAYER = 0x0080;

    /**
     * Each content flag is a single bit (here bit 8, or 256), so flags combine with OR; for
     * example, road plus POI is 0x0001 | 0x0020 = 0x0021 (33). The all-content mask 0xFFFFFFFF is
     * -1 as a Java int and sets all 32 bits, including bits no flag here uses, so test a flag with
     * (mask & flag) != 0 rather than with > 0.
     */
    public static final int AN_MAP_CONTENT_SHOW_GUIDE = 0x0100;
    // 是否显示热力图
    public static final int AN_MAP_CONTENT_SHOW_HEAT = 0x0200;
    // 是否显示实景图
    public static final int AN_MAP_CONTENT_SHOW_REALCITY = 0x0400;
    // 是否显示3D网格
    public static final int AN_MAP_CONTENT_SHOW_VECTORMODEL = 0x0800;
    // 显示所有
    public static final int AN_MAP_CONTENT_SHOW_ALL = 0xFFFFFFFF;

    /******************* 地图绘制参数 ************************/

    public static final int MAPRENDER_ENTER = 0;//开始绘制
    public static final int MAPRENDER_BASEMAPBEGIN = 1;//地图开始绘制
    public static final int MAPRENDER_BUILDINGBEGIN = 2;//绘制建筑物
    public static final int MAPRENDER_LABELSBEGIN = 3;//绘制文字标注
    public static final int MAPRENDER_LABELSEND = 4;//文字标注绘制结束
    public static final int MAPRENDER_RENDEROVER = 5;//所有要素渲染结束，可以开始准备下一帧
    public static final int MAPRENDER_NOMORENEEDRENDER = 6;//所有要素渲染结束，后面地图不再需要渲染
    public static final int MAPRENDER_ORTHOPROJECTION = 7;
    /**
     * The next-frame code 10000 lies far outside the stage numbers 0 to 7 and is distinct from the
     * next-frame callback code 10002.
     */
    public static final int MAPRENDER_NEED_NEXTFRAME = 10000;//后面还有渲染任务，需要继续执行下一帧的渲染调度
    /**
     * Grid-fill skips 8 to 10 and uses 11.
     */
    public static final int MAPRENDER_GRID_CAN_FILL = 11;//底图网格可填充
    /**
     * The full-screen render-over code 999 is outside both the stage numbers and 10000.
     */
    public static final int MAPRENDER_CAN_STOP_AND_FULLSCREEN_RENDEROVER = 999;    //底图全屏渲染结束
}
