package im.xinda.youdu.ui;

/**
 * The data binding variable ids of this module (the build runs no data binding compiler), as
 * DataBinderMapperImpl names them: 0 is "_all", 1 is "meeting".
 */
public class BR {
    public static final int _all = 0;
    public static final int meeting = 1;
}
