import javax.microedition.lcdui.Image;

// A scene of the GameCanvas: it loads and frees its images, draws its frame, and takes
// the keys, answering with the scene to show next.
public interface Vehicle {
    boolean isLoaded();

    void load();

    void setState(int state);

    int keyReleased(int key);

    void release();

    int keyPressed(int key);

    Image getImage();
}
