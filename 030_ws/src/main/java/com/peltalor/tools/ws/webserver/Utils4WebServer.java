/*
 * Collects a message class together with every class reachable through non-static declared field
 * types, so the servlet can register them all for XML conversion. Array types are followed to
 * their component type, primitives and String are skipped, and inherited fields are not examined.
 */
package com.peltalor.tools.ws.webserver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;

class Utils4WebServer {
    private Utils4WebServer() {
    }

    public static Class[] getFieldClasses(Class clazz) {
        final HashSet<Class> set = new HashSet<Class>();
        populateFieldClasses(clazz, set);
        set.remove(0);
        return set.toArray(new Class[set.size()]);
    }

    private static void populateFieldClasses(Class clazz,
            final HashSet<Class> set) {

        // Stops at classes already seen, which also ends cycles between classes.
        if (!set.add(clazz)) {
            return;
        }

        final Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isStatic(fields[i].getModifiers())) {
                continue;
            }
            Class c = fields[i].getType();
            if (c.isArray()) {
                c = c.getComponentType();
            }
            if (c.isPrimitive() || c == String.class) {
                continue;
            }
            populateFieldClasses(c, set);
        }
    }
}
