/*
 * Plain holder for a module's name, version, signature and build time. The fields have no access
 * modifier, so same-package code can set them directly as well as through the setters.
 * ModuleLoader uses name and version to locate files. It uses the signature both to detect a
 * changed version and as the expected apk checksum.
 */
package cn.belrador.genericframework.module;

/**
 * Model of a module: name, version, signature and build time.
 */
public class ModuleIdentity {

    // module name
    String name;
    // module version
    String version;
    // module signature.
    String signature;
    // module file build time.
    long buildTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(long value) {
        buildTime = value;
    }

    @Override
    public String toString() {
        // Builds one block with a "key:value" line per field between two marker lines; a null
        // field prints as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        sb.append("\n");
        sb.append("name:");
        sb.append(name);
        sb.append("\n");
        sb.append("version:");
        sb.append(version);
        sb.append("\n");
        sb.append("signature:");
        sb.append(signature);
        sb.append("\n");
        sb.append("buildTime:");
        sb.append(buildTime);
        sb.append("\n");
        sb.append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        sb.append("\n");
        return sb.toString();
    }
}
