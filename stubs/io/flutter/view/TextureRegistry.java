// Stand-in for the Flutter engine's texture registry type; empty.
package io.flutter.view;

public class TextureRegistry {
}
