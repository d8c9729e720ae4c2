// Stand-in of the platform API (kd.bos): how a shown form is displayed
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewWindow, InContainer, Default
}
