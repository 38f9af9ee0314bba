// Stand-in for the Flutter engine: it holds the Dart executor.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /** The Dart executor. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
