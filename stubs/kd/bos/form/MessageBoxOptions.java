// Stand-in of the platform API (kd.bos): buttons of a message box
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
