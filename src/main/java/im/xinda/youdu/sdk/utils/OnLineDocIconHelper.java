/*
 * Maps file extensions to drawable ids for online document icons, in the same way as
 * FileIconHelper but with its own table. Only word-processing, spreadsheet, presentation, pdf and
 * text extensions are mapped, and getIconId returns the unknown icon for anything else.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import java.util.HashMap;
import java.util.Locale;

public abstract class OnLineDocIconHelper {
    /**
     * Keys are lower-case with the leading dot; the map is public, so entries put into it
     * elsewhere change getIconId's result.
     */
    public static final HashMap<String, Icon> iconsByExtension = new HashMap<>();

    /**
     * The first five constants use online_doc drawables and the rest reuse file_icon drawables.
     * The static table maps no extension to rar through file, so lookups reach only unknown among
     * them.
     */
    public enum Icon {
        word(R.drawable.online_doc_icon_word),
        ppt(R.drawable.online_doc_icon_ppt),
        excel(R.drawable.online_doc_icon_excel),
        pdf(R.drawable.online_doc_icon_pdf),
        txt(R.drawable.online_doc_icon_txt),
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
     * Lower-cases the extension with the default locale before the lookup, so .XLSX gives the
     * excel icon. A null, unmapped or dot-less extension gives the unknown icon.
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
        // Spreadsheet formats, including OpenDocument and .csv, all show the excel icon.
        iconsByExtension.put(".xlsx", Icon.excel);
        iconsByExtension.put(".xls", Icon.excel);
        iconsByExtension.put(".xlsm", Icon.excel);
        iconsByExtension.put(".xlt", Icon.excel);
        iconsByExtension.put(".xltx", Icon.excel);
        iconsByExtension.put(".xltm", Icon.excel);
        iconsByExtension.put(".fods", Icon.excel);
        iconsByExtension.put(".ots", Icon.excel);
        iconsByExtension.put(".ods", Icon.excel);
        iconsByExtension.put(".csv", Icon.excel);
        iconsByExtension.put(".ett", Icon.excel);
        iconsByExtension.put(".et", Icon.excel);

        iconsByExtension.put(".pdf", Icon.pdf);

        // Presentation formats, including templates, show the ppt icon.
        iconsByExtension.put(".ppt", Icon.ppt);
        iconsByExtension.put(".pptx", Icon.ppt);
        iconsByExtension.put(".pps", Icon.ppt);
        iconsByExtension.put(".ppsx", Icon.ppt);
        iconsByExtension.put(".ppsm", Icon.ppt);
        iconsByExtension.put(".pptm", Icon.ppt);
        iconsByExtension.put(".pot", Icon.ppt);
        iconsByExtension.put(".potx", Icon.ppt);
        iconsByExtension.put(".potm", Icon.ppt);
        iconsByExtension.put(".odp", Icon.ppt);
        iconsByExtension.put(".fodp", Icon.ppt);
        iconsByExtension.put(".otp", Icon.ppt);
        iconsByExtension.put(".dps", Icon.ppt);
        iconsByExtension.put(".dpt", Icon.ppt);

        iconsByExtension.put(".txt", Icon.txt);

        // Word-processing formats, plus markup and e-book types such as .html, .xml and .epub, all
        // show the word icon.
        iconsByExtension.put(".doc", Icon.word);
        iconsByExtension.put(".docx", Icon.word);
        iconsByExtension.put(".wps", Icon.word);
        iconsByExtension.put(".rtf", Icon.word);
        iconsByExtension.put(".docm", Icon.word);
        iconsByExtension.put(".dot", Icon.word);
        iconsByExtension.put(".dotx", Icon.word);
        iconsByExtension.put(".dotm", Icon.word);
        iconsByExtension.put(".odt", Icon.word);
        iconsByExtension.put(".fodt", Icon.word);
        iconsByExtension.put(".ott", Icon.word);
        iconsByExtension.put(".html", Icon.word);
        iconsByExtension.put(".htm", Icon.word);
        iconsByExtension.put(".mht", Icon.word);
        iconsByExtension.put(".xml", Icon.word);
        iconsByExtension.put(".djvu", Icon.word);
        iconsByExtension.put(".fb2", Icon.word);
        iconsByExtension.put(".epub", Icon.word);
        iconsByExtension.put(".xps", Icon.word);
        iconsByExtension.put(".oxps", Icon.word);
        iconsByExtension.put(".oform", Icon.word);
        iconsByExtension.put(".wpt", Icon.word);
    }
}
