// Stand-in of the platform API (kd.bos): event after a row of imported data was put in the model
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ImportDataEventArgs extends EventObject {

    private boolean cancel;
    private final List<String> cancelMessages = new ArrayList<>();

    public ImportDataEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** Messages for the imported row; the two indexes (sheet row, entry row) are not kept. */
    public void setCancelMessages(int rowIndex, int entryRowIndex, List<String> messages) {
        cancelMessages.clear();
        cancelMessages.addAll(messages);
    }

    public void addCancelMessage(int rowIndex, int entryRowIndex, String message) {
        cancelMessages.add(message);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }
}
