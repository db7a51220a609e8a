// Stand-in for the licensing library, which no registry serves: only what this tool calls.
package org.sonatype.licensing.product;

public class SslKeyContainer
{
    public enum Type
    {
        KEYSTORE, TRUSTSTORE
    }

    private final Type type;
    private final String password;
    private final String entry;

    public SslKeyContainer(Type type, String password, String entry) {
        this.type = type;
        this.password = password;
        this.entry = entry;
    }

    public Type getType() {
        return type;
    }

    public String getPassword() {
        return password;
    }

    public String getEntry() {
        return entry;
    }
}
