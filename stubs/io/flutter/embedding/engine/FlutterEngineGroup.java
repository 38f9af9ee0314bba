// Stand-in for the Flutter engine's engine group type; empty.
package io.flutter.embedding.engine;

public class FlutterEngineGroup {
}
