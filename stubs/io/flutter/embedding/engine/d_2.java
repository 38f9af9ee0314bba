// Stand-in for the Flutter engine's plugin registrar type; empty.
package io.flutter.embedding.engine;

public class d_2 {
}
