// Stand-in of the platform API (kd.bos): listener of hyperlink clicks
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
