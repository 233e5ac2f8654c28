// Stand-in for Forge 1.12.2's EventBus (not Forge's code): calls each registered handler that accepts a posted event, in registration order.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Object> targets = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    /** Takes every public @SubscribeEvent method of the target that has one event parameter. */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                targets.add(target);
                handlers.add(method);
            }
        }
    }

    /** Returns whether the event was cancelled. */
    public boolean post(Event event) {
        for (int i = 0; i < handlers.size(); i++) {
            Method handler = handlers.get(i);
            if (handler.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.invoke(targets.get(i), event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** The host's way to start a new game: forgets every handler. */
    public void clear() {
        targets.clear();
        handlers.clear();
    }
}
