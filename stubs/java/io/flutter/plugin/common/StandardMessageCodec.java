// Stand-in for Flutter's engine (not served by any registry): the codec a platform view factory
// names for its creation arguments; here the arguments reach the factory already decoded.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
