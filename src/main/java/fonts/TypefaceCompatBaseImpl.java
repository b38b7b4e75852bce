/*
 * Builds Typefaces by picking a single font from a family or provider list and loading only that
 * font. The family entry or FontInfo whose weight and slant come closest to the requested style is
 * chosen. A resource entry goes through TypefaceCompat.createFromResourcesFontFile, and a provider
 * font is read through the content resolver into createFromInputStream. createFromInputStream and
 * createFromResourcesFamily copy the bytes to a temp file, load it with Typeface.createFromFile
 * and then delete it. createFromFamily records each result in fontFamilyCache under the Typeface's
 * native pointer, read by reflection, so getFamilyEntry can later map a Typeface back to the
 * family it came from.
 */
package fonts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.core.provider.FontsContractCompat.FontInfo;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCompatBaseImpl {
    /**
     * Keys come from getNativeInstance and are never 0. createFromFamily is the only method shown
     * that adds to it, and getFamilyEntry reads it; the concurrent map allows both to run from
     * several threads at once.
     */
    public ConcurrentHashMap<Long, FontFamilyFilesResourceEntry> fontFamilyCache = new ConcurrentHashMap<>();
    
    public Typeface createFromFamily(Context context, FontFamilyFilesResourceEntry family, Resources resources,
        int style) {
        final FontFileResourceEntry[] entries = family.getEntries();

        // Bold maps to weight 700 and anything else to 400.
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        FontFileResourceEntry bestEntry = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontFileResourceEntry entry : entries) {
            // Weight distance counts double and a slant mismatch adds 1, so slant only decides
            // between entries at equal weight distance. Example with target 700 upright: weight
            // 700 italic scores 1, weight 600 upright scores 200, weight 400 upright scores 600.
            final int score = (Math.abs(entry.getWeight() - targetWeight) * 2)
                + (entry.isItalic() == targetItalic ? 0 : 1);
            // Strict greater-than keeps the earliest entry among equal scores.
            if (bestEntry == null || bestScore > score) {
                bestEntry = entry;
                bestScore = score;
            }
        }

        // Only an empty entries array leaves this null.
        if (bestEntry == null) {
            return null;
        }

        final Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, bestEntry.getResourceId(),
          bestEntry.getFileName(), style);
        // A pointer of 0 comes from a null typeface or a failed reflection read, and such results
        // are not cached.
        final long nativePtr = getNativeInstance(typeface);
        if (nativePtr != 0) {
            // Different typefaces from the same family each map to the same family object.
            fontFamilyCache.put(nativePtr, family);
        }
        return typeface;
    }


    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
        FontInfo[] fonts, int style) {
        // findBestFontInfo would return null for an empty array, and bestFont.getUri() would then
        // throw.
        if (fonts.length < 1) {
            return null;
        }
        final FontInfo bestFont = findBestFontInfo(fonts, style);
        final ContentResolver resolver = context.getContentResolver();
        InputStream is = null;
        try {
            is = resolver.openInputStream(bestFont.getUri());
            // The stream is still open while createFromInputStream copies it, and the finally
            // block below closes it after both the normal and the IOException return.
            return createFromInputStream(context, is);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // failures while closing are ignored
                }
            }
        }
    }

    public FontInfo findBestFontInfo(FontInfo[] fonts, int style) {
        // Uses the same scoring and first-wins tie rule as createFromFamily, here over FontInfo
        // weights and italic flags.
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        FontInfo bestFont = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            final int score = (Math.abs(font.getWeight() - targetWeight) * 2)
                    + (font.isItalic() == targetItalic ? 0 : 1);
            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }
        return bestFont;
    }

    /**
     * Reads Typeface's private field native_instance by reflection, and goes through Number so
     * either an int or a long field converts. Returns 0 for a null typeface, a missing field or
     * denied access, logging only in the last two cases.
     */
    public static long getNativeInstance(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }
        try {
            final Field nativeInstance = Typeface.class.getDeclaredField("native_instance");
            nativeInstance.setAccessible(true);
            return ((Number) nativeInstance.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
        }
        return 0;
    }

    public Typeface createFromResourcesFamily(Context context, Resources resources,
                                                                  int id, String path, int style) {
        // A temp file is needed because Typeface.createFromFile loads only from a path; without
        // one the method returns null. path and style go unused.
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // The outcome is null when the copy reports false or when loading throws a
            // RuntimeException. The finally block deletes the temp file on every path, including
            // after a successful load.
            if (TypefaceCompatUtil.copyToFile(tmpFile, resources, id)) {
                return Typeface.createFromFile(tmpFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * The caller keeps ownership of the stream: it is copied here but not closed.
     */
    public Typeface createFromInputStream(Context context, InputStream is) {
        final File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // As in createFromResourcesFamily, a failed copy or a RuntimeException yields null,
            // and the temp file is deleted on every path.
            if (TypefaceCompatUtil.copyToFile(tmpFile, is)) {
                return Typeface.createFromFile(tmpFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * Reverse lookup for Typefaces made by createFromFamily; returns null when the pointer cannot
     * be read or the Typeface was never cached.
     */
    public FontFamilyFilesResourceEntry getFamilyEntry(Typeface typeface) {
        long nativePtr = getNativeInstance(typeface);
        if (nativePtr == 0) {
            return null;
        }
        return fontFamilyCache.get(nativePtr);
    }

}
