/*
 * Gives every bean subclass a reflective toString that walks the runtime class's declared fields
 * and writes each as "name=value" followed by a newline. Arrays of int, double, char and object
 * are formatted with Arrays.toString.
 */
package cn.melvoza.soa.api.mt4.jni.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * @ClassName: MT4BeanBase
 */
public abstract class MT4BeanBase implements Serializable {

    private static final long serialVersionUID = -4843351682482901243L;

    @Override
    public String toString() {
        String s = "";
        try {
            // Only fields declared on the concrete subclass are listed, and static ones such as
            // serialVersionUID are included. Fields inherited from superclasses are not shown.
            for (Field f : this.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                s += f.getName() + "=";
                // A null field prints as "name=" with nothing after it.
                if (null == f.get(this))
                    s += "\n";
                else if (f.getType().isArray()) {
                    // "[I", "[D" and "[C" are the JVM class names of int[], double[] and char[];
                    // any other array type is cast to Object[].
                    if (f.getType().getName().equals("[I"))
                        s += Arrays.toString((int[]) f.get(this)) + "\n";
                    else if (f.getType().getName().equals("[D"))
                        s += Arrays.toString((double[]) f.get(this)) + "\n";
                    else if (f.getType().getName().equals("[C"))
                        s += Arrays.toString((char[]) f.get(this)) + "\n";
                    else
                        s += Arrays.toString((Object[]) f.get(this)) + "\n";
                } else {
                    s += f.get(this).toString() + "\n";
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and the text built up to that point is returned.
            e.printStackTrace();
        }
        return s;
    }
}
