// Stand-in of the platform API (kd.bos): an operation of a form (key, option, parameters)
package kd.bos.form.operate;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {

    private final String operateKey;
    private final OperateOption option;
    private final Map<String, Object> parameter = new LinkedHashMap<>();

    protected AbstractOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    /** Parameters of the operation (e.g. entryId of entry operations). */
    public Map<String, Object> getParameter() {
        return parameter;
    }
}
