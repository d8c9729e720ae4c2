// Replacement of the treasury base library (kd.tmc.fbp): base class of the treasury list plug-ins
package kd.tmc.fbp.formplugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcListPlugin extends AbstractListPlugin {
}
