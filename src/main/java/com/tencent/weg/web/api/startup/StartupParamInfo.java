/*
 * Plain holder for the four strings that describe one startup parameter; every field starts null
 * and changes only through its setter.
 */
package com.tencent.weg.web.api.startup;

/**
 * One documented startup parameter: its field name, value, type and description.
 */
public class StartupParamInfo {
    private String name;
    private String value;
    /**
     * Kept as free text; nothing here checks that the value matches it.
     */
    private String type;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
