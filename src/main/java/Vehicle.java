import javax.microedition.lcdui.Image;

public abstract interface Vehicle {
    public abstract boolean isAlive();

    public abstract void reset();

    public abstract void setState(int state);

    public abstract int getLaneWidth(int lane);

    public abstract void release();

    public abstract int getLaneOffset(int lane);

    public abstract Image getImage();
}
