package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads images and sprites. A resource lives at "/<folder>/<name>.png", a sprite's frames at
 * "/<folder>/<anim>.anu" beside its picture "/<folder>/<pic>.png". Files the server sent
 * (ResourceStore) win over the ones in the jar. A missing picture never fails a screen: it is
 * replaced by a blank (transparent) 16x16 image.
 */
public class ImageLoader {
    private static ImageLoader instance;
    /** Resource descriptors of the map, as sent by the server (id, id, offset, type, param, flag). */
    Vector primary = new Vector();
    Vector secondary = new Vector();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadSprite(short[] descriptor) {
        primary.addElement(descriptor);
    }

    public void loadSpriteAlt(short[] descriptor) {
        secondary.addElement(descriptor);
    }

    public void reset() {
        primary.removeAllElements();
        secondary.removeAllElements();
    }

    /** Frees memory before a large load. */
    public static void prepare() {
        System.gc();
    }

    public static void clearCache() {
        ResourceCache.getInstance().releaseAll();
        System.gc();
    }

    /** Cache key of a sprite made of two parts, e.g. a role id and a name, or a name and an index. */
    public static String resolvePath(String first, String second) {
        return first + "_" + second;
    }

    /** The image at the given path, or null when neither the store nor the jar has it. */
    static Image readImage(String path) {
        Image image = ResourceStore.loadImage(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                image = null;
            }
        }
        return image;
    }

    static Image blank() {
        return Image.createRGBImage(new int[16 * 16], 16, 16, true);
    }

    /** "/<folder>/<name>.png", or a blank image when it is missing. */
    public static Image loadImage(String name, String folder) {
        Image image = readImage("/" + folder + "/" + name + ".png");
        return (image == null) ? blank() : image;
    }

    /** The image at path, cached under kind, or a blank image when it is missing. */
    public static Image loadImage(int kind, String path) {
        Image image = Sprite.loadImage(kind, path);
        return (image == null) ? blank() : image;
    }

    /** The sprite kept under kind and key, made from folder/anim.anu and folder/pic.png the first time. */
    public static Sprite load(int kind, String key, String anim, String pic, String folder) {
        return load(kind, key, anim, pic, folder, true, true);
    }

    /**
     * With reuse, a sprite already kept under kind and key is returned; with keep, a new sprite
     * is kept there. Roles pass false, false: each gets a sprite of its own.
     */
    public static Sprite load(int kind, String key, String anim, String pic, String folder, boolean keep, boolean reuse) {
        Sprite sprite = reuse ? (Sprite) ResourceCache.getInstance().get(kind, key) : null;
        if (sprite == null) {
            sprite = createSprite(kind, loadImage(kind, "/" + folder + "/" + pic + ".png"), anim, pic, folder);
            if (keep) {
                ResourceCache.getInstance().put(kind, key, sprite);
            }
        }
        return sprite;
    }

    /** A sprite of the given image, framed by folder/anim.anu. */
    public static Sprite createSprite(int kind, Image image, String anim, String pic, String folder) {
        return new Sprite(image, Sprite.loadAnim(kind, "/" + folder + "/" + anim + ".anu"));
    }

    /** Like load, as an Animation: a framed image that can be released. */
    public static Animation loadAnimation(int kind, String key, String anim, String pic, String folder) {
        Animation animation = new Animation();
        animation.set(loadImage(kind, "/" + folder + "/" + pic + ".png"), Sprite.loadAnim(kind, "/" + folder + "/" + anim + ".anu"));
        return animation;
    }
}
