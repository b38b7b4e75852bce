/*
 * Builds Typefaces by loading fonts straight into the platform Font and FontFamily builders. Each
 * source is turned into Font objects: resource entries, content-provider FontInfo records, or a
 * single resource id. The first Font that loads starts a FontFamily.Builder, and later ones are
 * added to it. The family is then wrapped by Typeface.CustomFallbackBuilder, with a FontStyle
 * taken from the Typeface.BOLD and Typeface.ITALIC bits of the style argument. The inherited
 * createFromFontInfo calls findBestFontInfo and createFromInputStream, and both of those throw
 * here, so createFromFontInfo is overridden as well.
 */
package fonts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.FontInfo;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * Overrides every instance method of TypefaceCompatBaseImpl except getFamilyEntry;
 * createFromFamily here adds nothing to the inherited fontFamilyCache.
 */
public class TypefaceCompatApi29Impl extends TypefaceCompatBaseImpl {
    @Override
    public Typeface createFromFamily(Context context, FontFamilyFilesResourceEntry family, Resources resources, int style) {
        // Unlike the base class, which keeps one best-scoring entry, every entry of the family is
        // loaded so the platform can choose among them by style.
        final FontFileResourceEntry[] entries = family.getEntries();
        // Stays null until one entry builds, and a null here after the loop is what makes the
        // method return null.
        FontFamily.Builder fontFamilyBuiler = null;
        for (FontFileResourceEntry entry : entries) {
            try {
                // Weight, slant, TTC index and variation settings come from the entry; an
                // IOException while building skips just this entry and the loop goes on.
                final Font font = new Font.Builder(resources, entry.getResourceId())
                                .setWeight(entry.getWeight())
                                .setSlant(entry.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                                .setTtcIndex(entry.getTtcIndex())
                                .setFontVariationSettings(entry.getVariationSettings())
                                .build();
                if (fontFamilyBuiler == null) {
                    fontFamilyBuiler = new FontFamily.Builder(font);
                } else {
                    fontFamilyBuiler.addFont(font);
                }
            } catch (IOException e) {
                // ignore
            }
        }
        // Reached when the family has no entries or every entry failed with IOException.
        if (fontFamilyBuiler == null) {
            return null;
        }
        // Example: style BOLD|ITALIC (3) gives FONT_WEIGHT_BOLD (700) and italic slant, while
        // style 0 gives FONT_WEIGHT_NORMAL (400) and upright.
        final int weight = ((style & Typeface.BOLD) == 0 ? FontStyle.FONT_WEIGHT_NORMAL : FontStyle.FONT_WEIGHT_BOLD);
        final int italic = ((style & Typeface.ITALIC) == 0 ? FontStyle.FONT_SLANT_UPRIGHT : FontStyle.FONT_SLANT_ITALIC);
        // The built Typeface takes its default style from this FontStyle, and the family supplies
        // the fonts that match it.
        return new Typeface.CustomFallbackBuilder(fontFamilyBuiler.build())
                        .setStyle(new FontStyle(weight, italic))
                        .build();
    }
    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts, int style) {
        // Each font URI is opened read-only through the content resolver, and the cancellation
        // signal is passed along so the open can be cancelled.
        final ContentResolver resolver = context.getContentResolver();
        FontFamily.Builder fontFamilyBuiler = null;
        for (FontInfo font : fonts) {
            // Try-with-resources closes the descriptor once the Font has been built from it, and
            // also when an IOException skips this font.
            try (ParcelFileDescriptor file = resolver.openFileDescriptor(font.getUri(), "r",
                         cancellationSignal)) {
                // A null descriptor skips only this font; closing a null resource in
                // try-with-resources is a no-op.
                if (file == null) {
                    continue;
                }
                // No variation settings are set here, unlike the resource path, because FontInfo
                // supplies only weight, slant and TTC index.
                final Font.Builder fontBuilder = new Font.Builder(file)
                                .setWeight(font.getWeight())
                                .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                                      : FontStyle.FONT_SLANT_UPRIGHT)
                                .setTtcIndex(font.getTtcIndex());
                final Font font1 = fontBuilder.build();
                if (fontFamilyBuiler == null) {
                    fontFamilyBuiler = new FontFamily.Builder(font1);
                } else {
                    fontFamilyBuiler.addFont(font1);
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        // Null when the array is empty or no URI could be opened and built.
        if (fontFamilyBuiler == null) {
            return null;
        }
        final int weight = (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                                                        : FontStyle.FONT_WEIGHT_NORMAL;
        final int italic = (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                                                          : FontStyle.FONT_SLANT_UPRIGHT;
        return new Typeface.CustomFallbackBuilder(fontFamilyBuiler.build())
                        .setStyle(new FontStyle(weight, italic))
                        .build();
    }
    /**
     * Throws on every call; the inherited createFromFontInfo, the only shown caller, is overridden
     * above, so it never reaches this.
     */
    @Override
    public FontInfo findBestFontInfo(FontInfo[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    /**
     * Builds a one-font family from the resource id alone; context and path go unused.
     */
    @Override
    public Typeface createFromResourcesFamily(Context context, Resources resources, int id,
        String path, int style) {
        try {
            // An IOException from loading the resource makes the method return null instead of a
            // Typeface.
            final Font font = new Font.Builder(resources, id).build();
            final FontFamily family = new FontFamily.Builder(font).build();
            final int weight = (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                    : FontStyle.FONT_WEIGHT_NORMAL;
            final int italic = (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                    : FontStyle.FONT_SLANT_UPRIGHT;
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(new FontStyle(weight, italic))
                    .build();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Throws on every call, so nothing in this class loads fonts from a stream.
     */
    @Override
    public Typeface createFromInputStream(Context context, InputStream is) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
