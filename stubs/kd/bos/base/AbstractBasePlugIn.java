// Stand-in of the platform API (kd.bos): base class of base data form plug-ins
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
