import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GCommander in MicroEmulator and reaches its classes as the emulator's class loader loads
// them, so that resources resolve the way they do on the phone.
class Emulator {

    // startApp has run when Headless.main returns
    static MIDlet start() throws Exception {
        Headless.main(new String[] { "--appclasspath", "target/test-classes", "GCommander" });
        return MIDletBridge.getCurrentMIDlet();
    }

    // A class of the running MIDlet, e.g. "Settings"
    static Class load(MIDlet midlet, String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    // Calls the method of that name and number of arguments; target null for a static one
    static Object call(Class c, Object target, String name, Object[] args) throws Exception {
        Method[] methods = c.getDeclaredMethods();
        for(int i = 0; i < methods.length; i++)
            if(methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(target, args);
            }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
