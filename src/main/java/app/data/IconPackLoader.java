/*
 * Reads an icon pack's appfilter from another installed package and uses it to find or build app
 * icons. loadAppFilter fills componentDrawables (component string to drawable name), the
 * background list, mask, overlay and scale. Each lookup method calls it first while loaded is
 * false. A lookup tries the launch component string as an exact key, then a drawable name derived
 * from it. If both miss, getPackDrawable returns the caller's default, while the bitmap methods
 * run the app's own icon through composeIcon.
 */
package app.data;

import app.model.AppInfo;
import app.util.AppUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackLoader {

    /**
     * Becomes true only when loadAppFilter finishes without an exception; while it is false, every
     * lookup calls loadAppFilter again.
     */
    public boolean loaded = false;

    public final Context context;

    public final PackageManager packageManager;

    /**
     * Size argument given to AppUtils.drawableToBitmap by getFallbackIconBitmap only.
     */
    public final int iconSize;

    public final String packageName;

    /**
     * Raw map from each item's component attribute to its drawable attribute, so reads cast to
     * String. An item lacking the component attribute is stored under a null key, and a lookup for
     * an app with no launch intent queries exactly that key.
     */
    public final HashMap componentDrawables = new HashMap();

    /**
     * Bitmaps from every img-prefixed iconback attribute; cleared at the start of each
     * loadAppFilter.
     */
    public final List backgrounds = new ArrayList();

    /**
     * Resources of the icon pack; null until loadAppFilter reaches getResourcesForApplication.
     * loadBitmap and loadDrawable dereference it without a check.
     */
    public Resources resources = null;
    /**
     * Mask cut out of composed icons and overlay drawn on top of them; each stays null when the
     * pack has no matching tag.
     */
    public Bitmap maskBitmap = null, uponBitmap = null;
    /**
     * From the scale tag; applied only when an icon is larger than the background, e.g. 0.8 on a
     * 200-pixel background shrinks the icon to 160 pixels, drawn at offset 20.
     */
    public float scaleFactor = 1.0f;


    /**
     * Only stores its arguments; no pack data is read until loadAppFilter runs.
     */
    public IconPackLoader(Context context, int iconSize, String packageName) {
        this.context = context;
        packageManager = context.getPackageManager();
        this.iconSize = iconSize;
        this.packageName = packageName;
    }



    /**
     * Returns icon unchanged when the pack has no backgrounds. Otherwise the result takes the
     * chosen background's size, not iconSize, and the icon is centred, e.g. a 100-pixel icon on a
     * 192-pixel background is drawn at offset 46. targetPackage is not read. The input icon is
     * recycled, so callers must not use it afterwards.
     */
    public final Bitmap composeIcon(String targetPackage, Bitmap icon) {
        if (backgrounds.size() == 0) {
            return icon;
        }
        // A new Random on each call, so two calls for the same app can pick different backgrounds.
        int i = new Random().nextInt(backgrounds.size());
        Bitmap iconBack = (Bitmap)this.backgrounds.get(i);

        int width = iconBack.getWidth(), height = iconBack.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(iconBack, 0, 0, null);
        // if the icon is bigger than the background, resize it to fit
        if (icon != null && (icon.getWidth() > width || icon.getHeight() > height))
            icon = Bitmap.createScaledBitmap(icon, (int) (width * scaleFactor), (int) (height * scaleFactor), false);
        // With a mask, the icon is drawn first and the mask is drawn afterwards with DST_OUT,
        // which clears result pixels wherever the mask is opaque.
        if (maskBitmap != null) {
            // mask layer, recycled below
            Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(scaledBitmap);
            canvas2.drawBitmap(maskBitmap, 0, 0, new Paint());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(icon, (width - icon.getWidth()) / 2.0f, (height - icon.getHeight()) / 2.0f, null);
            // cut the mask out of the composed icon
            canvas.drawBitmap(scaledBitmap, 0, 0, paint);
            paint.setXfermode(null); // reset
            scaledBitmap.recycle();
        }
        else canvas.drawBitmap(icon, (width - icon.getWidth()) / 2.0f, (height - icon.getHeight()) / 2.0f, null);

        // Drawn last so the overlay sits above both the icon and the masked area.
        if (uponBitmap != null)
            canvas.drawBitmap(uponBitmap, 0, 0, null);
        // 释放
        icon.recycle();

        return result;
    }



    /**
     * The component string has the ComponentInfo{package/class} form. On an exact appfilter miss,
     * the text inside the braces is lowercased, with dots and slashes turned to underscores. For
     * example, com.example/com.example.Main becomes com_example_com_example_main, which is then
     * tried as a drawable in the pack.
     */
    public Drawable getPackDrawable(String targetPackage, Drawable defaultDrawable) {
        if (!loaded) loadAppFilter();
        String componentInfo = null;
        // With no launch intent, componentInfo stays null, so the map is queried with a null key
        // and the derived-name step is skipped.
        if (packageManager.getLaunchIntentForPackage(targetPackage) != null)
            componentInfo = packageManager.getLaunchIntentForPackage(targetPackage).getComponent().toString();

        String drawableName = (String)componentDrawables.get(componentInfo);

        if (drawableName != null)
            return loadDrawable(drawableName);

        if (componentInfo != null) {

            int start = componentInfo.indexOf("{") + 1;
            int end = componentInfo.indexOf("}", start);

            // Rules out a missing closing brace (end is -1) and empty braces, where end equals
            // start.
            if (end > start) {

                drawableName = componentInfo.substring(start, end).toLowerCase(Locale.getDefault());
                drawableName = drawableName.replace(".", "_").replace("/", "_");
                // Resolves to 0 while resources is null, so the derived name is not tried.
                int id = resources == null ? 0 : resources.getIdentifier(drawableName, "drawable", packageName);

                if (id > 0)
                    return loadDrawable(drawableName);
            }
        }
        return defaultDrawable;
    }

    /**
     * Same lookup as getPackDrawable, for the app's package name. setFromIconPack(true)
     * is called only when the pack supplies the icon. Otherwise the app's own icon, drawn at 192,
     * is composed; null is returned if the package can't be found.
     */
    public Bitmap getAppIconBitmap(AppInfo appModel) {

        if (!loaded) loadAppFilter();
        String componentInfo = null;
        if (packageManager.getLaunchIntentForPackage(appModel.getPackageName()) != null)
            componentInfo = packageManager.getLaunchIntentForPackage(appModel.getPackageName()).getComponent().toString();

        String drawableName = (String)componentDrawables.get(componentInfo);

        if (drawableName != null) {
            appModel.setFromIconPack(true);
            // loadBitmap gives null for drawables that are not BitmapDrawable, so a pack hit can
            // return null with the flag already set.
            return loadBitmap(drawableName);
        }

        if (componentInfo != null) {

            int start = componentInfo.indexOf("{") + 1;
            int end = componentInfo.indexOf("}", start);

            if (end > start) {

                drawableName = componentInfo.substring(start, end).toLowerCase(Locale.getDefault()).replace(".", "_").replace("/", "_");
                int id = resources == null ? 0 : resources.getIdentifier(drawableName, "drawable", packageName);

                if (id > 0) {
                    appModel.setFromIconPack(true);
                    return loadBitmap(drawableName);
                }
            }
        }
        Drawable defaultDrawable = null;
        try {
            defaultDrawable = packageManager.getApplicationIcon(appModel.getPackageName());
            } catch (Exception ex) {
                return null;
            }
        Bitmap bitmap = AppUtils.drawableToBitmap(defaultDrawable, 192);
        return composeIcon(appModel.getPackageName(), bitmap);
    }

    /**
     * Same two-step pack lookup as getAppIconBitmap. Only the fallback differs: the icon comes
     * from AppUtils.getAppIcon and is drawn at iconSize, and no exception is caught here.
     */
    public Bitmap getFallbackIconBitmap(AppInfo appModel) {
        if (!loaded) loadAppFilter();
        String componentInfo = null;
        if (packageManager.getLaunchIntentForPackage(appModel.getPackageName()) != null)
            componentInfo = packageManager.getLaunchIntentForPackage(appModel.getPackageName()).getComponent().toString();

        String drawableName = (String)componentDrawables.get(componentInfo);

        if (drawableName != null) {
            appModel.setFromIconPack(true);
            return loadBitmap(drawableName);
        }

        if (componentInfo != null) {

            int start = componentInfo.indexOf("{") + 1;
            int end = componentInfo.indexOf("}", start);

            if (end > start) {

                drawableName = componentInfo.substring(start, end).toLowerCase(Locale.getDefault()).replace(".", "_").replace("/", "_");
                int id = resources == null ? 0 : resources.getIdentifier(drawableName, "drawable", packageName);

                if (id > 0) {
                    appModel.setFromIconPack(true);
                    return loadBitmap(drawableName);
                }
            }
        }
        Drawable defaultDrawable = AppUtils.getAppIcon(context,appModel.getPackageName());

        return composeIcon(appModel.getPackageName(), AppUtils.drawableToBitmap(defaultDrawable, iconSize));
    }

    /**
     * Reads res/xml/appfilter first, then assets/appfilter.xml. With neither, the maps stay empty
     * and loaded still becomes true. Any exception, including a bad scale factor, ends parsing
     * with loaded false, and mappings already added stay. Backgrounds are read afresh by each call.
     */
    public void loadAppFilter() {
        XmlPullParser parser = null;
        InputStream inputStream = null;
        // Cleared so repeated loads don't stack backgrounds. componentDrawables is never cleared,
        // so entries from an earlier partial load survive.
        backgrounds.clear();
        try {
            // Throws when the pack package isn't installed; the outer catch then leaves loaded
            // false, so every later lookup retries.
            resources = packageManager.getResourcesForApplication(packageName);
            int resourceId = resources.getIdentifier("appfilter", "xml", packageName);

            if (resourceId > 0) {
                // Compiled XML resource parser; no stream is opened on this path.
                parser = resources.getXml(resourceId);
            } else {
                try {
                    // Fallback for packs shipping the filter as a raw asset. A failure here only
                    // leaves parser null, so loading still completes and loaded becomes true.
                    inputStream = resources.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    parser = factory.newPullParser();
                    parser.setInput(inputStream, "utf-8");

                } catch (Exception e) {
                    // Ignore
                }
            }

            if (parser != null) {

                int eventType = parser.getEventType();

                // Only START_TAG events are inspected; every other event just advances the parser.
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {

                        switch (parser.getName()) {

                            default:
                                break;

                            case "iconback":

                                // Every attribute whose name starts with img adds one candidate,
                                // e.g. img1 to img3 give composeIcon three to pick from. Names
                                // that don't resolve to a bitmap are dropped.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {

                                    if (parser.getAttributeName(i).startsWith("img")) {

                                        Bitmap iconback = loadBitmap(parser.getAttributeValue(i));

                                        if (iconback != null)
                                            backgrounds.add(iconback);
                                    }
                                }

                                break;

                            case "iconmask":

                                // Only the first attribute is read, and it must be named img1. A
                                // later tag of the same kind replaces the earlier bitmap; the same
                                // holds for iconupon and scale.
                                if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1"))
                                    maskBitmap = loadBitmap(parser.getAttributeValue(0));

                                break;

                            case "iconupon":

                                if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1"))
                                    uponBitmap = loadBitmap(parser.getAttributeValue(0));

                                break;

                            case "scale":

                                if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor"))
                                    scaleFactor = Float.parseFloat(parser.getAttributeValue(0));

                                break;

                            case "item":

                                String component = null;
                                String drawable = null;

                                for (int i = 0; i < parser.getAttributeCount(); i++) {

                                    if (parser.getAttributeName(i).equals("component"))
                                        component = parser.getAttributeValue(i);

                                    else if (parser.getAttributeName(i).equals("drawable"))
                                        drawable = parser.getAttributeValue(i);
                                }

                                // The first mapping for a component wins, within one file and
                                // across reloads.
                                if (!componentDrawables.containsKey(component))
                                    componentDrawables.put(component, drawable);
                        }
                    }
                    eventType = parser.next();
                }
            }
            loaded = true;

        } catch (Exception e) {
        } finally {
            // Only the asset path opens a stream; errors while closing it are swallowed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the bitmap held by a BitmapDrawable; unknown names and any other drawable type give
     * null.
     */
    public final Bitmap loadBitmap(String drawableName) {

        int id = resources.getIdentifier(drawableName, "drawable", packageName);

        if (id > 0) {

            Drawable drawable = resources.getDrawable(id);

            if (drawable instanceof BitmapDrawable)
                return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Unlike loadBitmap, returns any drawable type, so it is the only path that can yield vector
     * or layered drawables.
     */
    public final Drawable loadDrawable(String drawableName) {

        int id = resources.getIdentifier(drawableName, "drawable", packageName);

        if (id > 0)
            return resources.getDrawable(id);

        return null;
    }
}
