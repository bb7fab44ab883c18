// Stand-in for the Tuya Home SDK and its cloud (stubs/): one DP of a device's schema.
package com.tuya.smart.android.device.bean;

public class SchemaBean {
  private final String id;
  private final String name;
  private final String property;
  private final String schemaType;

  public SchemaBean(String id, String name, String property, String schemaType) {
    this.id = id;
    this.name = name;
    this.property = property;
    this.schemaType = schemaType;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getProperty() {
    return property;
  }

  public String getSchemaType() {
    return schemaType;
  }
}
