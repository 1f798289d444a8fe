/*
 * Lists the styles ThemeHelper.applyStyle accepts; NotificationBar is the only one.
 */
package unnamed;

public enum ThemeStyle {
	NotificationBar
}
