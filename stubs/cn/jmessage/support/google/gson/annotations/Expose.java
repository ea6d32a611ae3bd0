// Stand-in for Gson's @Expose field annotation, which the SDK ships repackaged.
package cn.jmessage.support.google.gson.annotations;

public @interface Expose
{
}
