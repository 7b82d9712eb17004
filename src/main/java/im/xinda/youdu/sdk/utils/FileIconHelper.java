/*
 * Maps file extensions to drawable resource ids for file icons. A static table, filled once when
 * the class loads, maps lower-case extensions that include the leading dot to an Icon constant.
 * getIconId looks the given extension up and falls back to the unknown icon.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import java.util.HashMap;
import java.util.Locale;

public abstract class FileIconHelper {
    /**
     * Keys are lower-case and start with a dot, such as .pdf. The map is public, so entries put
     * into it elsewhere change what getIconId returns.
     */
    public static final HashMap<String, Icon> iconsByExtension = new HashMap<>();

    /**
     * Each constant wraps one drawable id. The file constant has no key in the table below, so
     * lookups here never yield it.
     */
    public enum Icon {
        word(R.drawable.file_icon_word),
        ppt(R.drawable.file_icon_ppt),
        excel(R.drawable.file_icon_excel),
        pdf(R.drawable.file_icon_pdf),
        txt(R.drawable.file_icon_txt),
        rar(R.drawable.file_icon_rar),
        video(R.drawable.file_icon_video),
        music(R.drawable.file_icon_music),
        apk(R.drawable.file_icon_apk),
        exe(R.drawable.file_icon_exe),
        ipa(R.drawable.file_icon_ipa),
        dmg(R.drawable.file_icon_dmg),
        image(R.drawable.file_icon_image),
        unknown(R.drawable.file_icon_unknown),
        file(R.drawable.file_icon_file);

        int iconResId;

        Icon(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getId() {
            return iconResId;
        }
    }

    /**
     * Lower-cases the extension with the default locale before the lookup, so .DOCX gives the word
     * icon. A null extension, an unmapped one, or one without the dot (pdf) gives the unknown
     * icon.
     */
    public static int getIconId(String extension) {
        Icon icon = null;
        if (extension != null) {
            icon = iconsByExtension.get(extension.toLowerCase(Locale.getDefault()));
        }

        if (icon == null) {
            icon = Icon.unknown;
        }

        return icon.getId();
    }

    static {
        // Several extensions share one icon; every put uses a distinct key, so no entry overwrites
        // another.
        iconsByExtension.put(".apk", Icon.apk);
        iconsByExtension.put(".xlsx", Icon.excel);
        iconsByExtension.put(".xls", Icon.excel);
        iconsByExtension.put(".exe", Icon.exe);
        // Image formats, including .psd and .ico, all share the image icon.
        iconsByExtension.put(".bmp", Icon.image);
        iconsByExtension.put(".jpeg", Icon.image);
        iconsByExtension.put(".png", Icon.image);
        iconsByExtension.put(".gif", Icon.image);
        iconsByExtension.put(".psd", Icon.image);
        iconsByExtension.put(".pcx", Icon.image);
        iconsByExtension.put(".jpg", Icon.image);
        iconsByExtension.put(".tif", Icon.image);
        iconsByExtension.put(".ico", Icon.image);
        iconsByExtension.put(".ipa", Icon.ipa);
        // Audio formats map to the music icon, from .wma through .amr.
        iconsByExtension.put(".wma", Icon.music);
        iconsByExtension.put(".mp1", Icon.music);
        iconsByExtension.put(".mp2", Icon.music);
        iconsByExtension.put(".mp3", Icon.music);
        iconsByExtension.put(".wav", Icon.music);
        iconsByExtension.put(".mid", Icon.music);
        iconsByExtension.put(".aif", Icon.music);
        iconsByExtension.put(".svx", Icon.music);
        iconsByExtension.put(".snd", Icon.music);
        iconsByExtension.put(".voc", Icon.music);
        iconsByExtension.put(".mlv", Icon.music);
        iconsByExtension.put(".mpe", Icon.music);
        iconsByExtension.put(".m4a", Icon.music);
        iconsByExtension.put(".amr", Icon.music);
        iconsByExtension.put(".pdf", Icon.pdf);
        iconsByExtension.put(".ppt", Icon.ppt);
        iconsByExtension.put(".pptx", Icon.ppt);
        // Archive and disk-image formats such as .zip, .7z, .cab and .iso all show the rar icon.
        iconsByExtension.put(".zip", Icon.rar);
        iconsByExtension.put(".rar", Icon.rar);
        iconsByExtension.put(".7z", Icon.rar);
        iconsByExtension.put(".cab", Icon.rar);
        iconsByExtension.put(".iso", Icon.rar);
        iconsByExtension.put(".tar", Icon.rar);
        iconsByExtension.put(".txt", Icon.txt);
        // Video formats share the video icon, and .dat and .swf are grouped with them.
        iconsByExtension.put(".asf", Icon.video);
        iconsByExtension.put(".wmv", Icon.video);
        iconsByExtension.put(".rm", Icon.video);
        iconsByExtension.put(".rmvb", Icon.video);
        iconsByExtension.put(".avi", Icon.video);
        iconsByExtension.put(".mp4", Icon.video);
        iconsByExtension.put(".dat", Icon.video);
        iconsByExtension.put(".mov", Icon.video);
        iconsByExtension.put(".asx", Icon.video);
        iconsByExtension.put(".flv", Icon.video);
        iconsByExtension.put(".mkv", Icon.video);
        iconsByExtension.put(".3gp", Icon.video);
        iconsByExtension.put(".swf", Icon.video);
        iconsByExtension.put(".mpg", Icon.video);
        iconsByExtension.put(".mpeg", Icon.video);
        iconsByExtension.put(".vob", Icon.video);
        iconsByExtension.put(".mvk", Icon.video);
        iconsByExtension.put(".mpg4", Icon.video);
        // Word-processing formats, including .wps and .rtf, share the word icon.
        iconsByExtension.put(".doc", Icon.word);
        iconsByExtension.put(".docx", Icon.word);
        iconsByExtension.put(".wps", Icon.word);
        iconsByExtension.put(".rtf", Icon.word);
        iconsByExtension.put(".dmg", Icon.dmg);
    }
}
