package kd.tmc.cfm.formplugin;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.runner.FormRunner;

/** Opens forms through the runner, as the platform does, on a fresh store with the runner's default org. */
public abstract class FormTestSupport {

    protected FormRunner runner;

    @Before
    public void resetStore() {
        DataStore.clear();
        RequestContext.get().setOrgId(100000L);
        runner = new FormRunner();
    }

    /** Loads records; single quotes stand for double quotes. */
    protected void data(String json) {
        DataStore.load(json.replace('\'', '"'));
    }

    /** Runs script lines and returns what the runner printed, one line each. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            for (String printed : runner.run(line)) {
                out.append(printed).append('\n');
            }
        }
        return out.toString();
    }

    protected FormView view() {
        return runner.getView();
    }

    protected Object value(String key) {
        return view().getModel().getValue(key);
    }

    protected Object value(String key, int row) {
        return view().getModel().getValue(key, row);
    }
}
