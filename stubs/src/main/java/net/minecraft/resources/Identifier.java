// Stand-in for Minecraft's Identifier (host): a namespaced id, plainly.
package net.minecraft.resources;

/**
 * No character check is made here, while Minecraft rejects ids with characters outside its allowed
 * set.
 */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String value) {
        int colon = value.indexOf(':');
        return colon < 0 ? withDefaultNamespace(value) : new Identifier(value.substring(0, colon), value.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
