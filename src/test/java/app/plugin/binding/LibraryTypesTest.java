/*
 * Checks, under Robolectric, that a plugin attached through a binding built from an activity's
 * engine receives the calls sent on the channel it opens, and that a method reference serves as a
 * UnaryFunction while DuplicateMode maps NO_DUPLICATES, NORMAL and UNRESTRICTED to the codes 0, 1
 * and 2.
 */
package app.plugin.binding;

import static org.junit.Assert.assertEquals;

import app.dedup.DuplicateMode;

import functions.UnaryFunction;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;

import messaging.PlatformChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTypesTest {
    @Test
    public void attachedPluginReceivesCallsOnItsChannel() {
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        List<String> calls = new ArrayList<>();
        PluginLifecycle plugin = new PluginLifecycle() {
            @Override
            public void attach(PluginBinding binding) {
                new PlatformChannel(binding.getMessenger(), "plugin")
                        .setCallHandler((call, result) -> calls.add(call.method));
            }

            @Override
            public void detach(PluginBinding binding) {
            }
        };
        // The binding takes the engine's Dart executor as its messenger, so the channel opened in
        // attach registers its handler on the same executor that send reaches below; the last four
        // arguments are null.
        plugin.attach(new PluginLifecycle.PluginBinding(activity, engine, engine.getDartExecutor().getBinaryMessenger(),
                null, null, null, null));
        // send finds the handler by the channel name "plugin"; the result may be null because this
        // handler only records the method name and never answers.
        engine.getDartExecutor().send("plugin", "hello", null);
        assertEquals(List.of("hello"), calls);
    }

    @Test
    public void unaryFunctionAndDuplicateModeCodes() {
        UnaryFunction<String, Integer> length = String::length;
        assertEquals(Integer.valueOf(3), length.invoke("abc"));
        assertEquals(0, DuplicateMode.NO_DUPLICATES.getValue());
        assertEquals(1, DuplicateMode.NORMAL.getValue());
        assertEquals(2, DuplicateMode.UNRESTRICTED.getValue());
    }
}
