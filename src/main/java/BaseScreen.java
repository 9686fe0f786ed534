/*
 * Abstract base for screens that hold a Displayable; subclasses supply the show, hide and
 * visibility hooks, and the final helpers forward to the midlet stored statically in
 * DisplayProvider, so that field must be set before any helper runs.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen
{
	protected Displayable displayable;
	
	public void onUpdate() {}
	
	protected abstract void onShow();
	
	protected abstract void onHide();

	protected abstract void onVisibilityChanged(boolean isVisible);

	public final void onResume() {}

	public final void onPause() {}
	
	public final int hasPermission(String permission)
	{
		return DisplayProvider.midlet.checkPermission(permission);
	}
	
	public final String getProperty(String key)
	{
		return DisplayProvider.midlet.getAppProperty(key);
	}
	
	public final void exitApp() 
	{
		DisplayProvider.midlet.showScreen();
	}
	
	public final boolean openUrl(String url)
	{
		try
		{
			// False covers both an unsupported URL and a request that needs no exit.
			return DisplayProvider.midlet.platformRequest(url);
		}
		catch (ConnectionNotFoundException e)
		{
			return false;
		}
	}
	
}
