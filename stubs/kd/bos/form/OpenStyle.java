// Stand-in of the platform API (kd.bos): open style of a shown form
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.Default;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
