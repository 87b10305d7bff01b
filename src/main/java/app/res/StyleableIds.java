/*
 * Each index constant gives a position in its matching array, for example
 * ButtonBarContainerTheme_buttonBarStyle is 0 and selects that array's first entry.
 */
package app.res;

public final class StyleableIds {

    public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
    public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
    };
    public static final int SelratroComponent_aspectRatio = 0;
    public static final int[] SelratroComponent = {
            0x7f010002
    };

}
