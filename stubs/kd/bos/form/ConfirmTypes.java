// Stand-in of the platform API (kd.bos): kind of a confirm box
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete, Wait
}
