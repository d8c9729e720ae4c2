// Replacement of the treasury base library (kd.tmc.fbp): base class of the treasury bill list plug-ins
package kd.tmc.fbp.formplugin.list;

public abstract class AbstractTmcBillBaseList extends AbstractTmcListPlugin {
}
