// Stand-in of the platform API (kd.bos): base class of bill form plug-ins
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
