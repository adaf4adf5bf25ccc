// Stand-in for the host platform's kd.bos.entity.plugin.PreparePropertysEventArgs: the fields to load. The store
// stand-in always loads whole rows, so the list is only collected.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
