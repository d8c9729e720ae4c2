// Stand-in of the platform API (kd.bos): button the user answered a message box with
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, OK, Cancel
}
