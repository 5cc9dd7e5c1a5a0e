/*
 * Stand-in for Forge's EventBus (the IEventBus implementation): listeners sorted by priority, then by
 * registration order; a cancelled event skips listeners that do not receive cancelled events; a
 * generic event reaches only listeners whose declared type argument matches (or who declared none).
 */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericType, EventPriority priority,
                            boolean receiveCanceled, Consumer<Event> handler) {
    }

    private List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        // Only methods declared by this class are scanned, private ones included through
        // setAccessible; Forge scans the public methods from getMethods, inherited ones too, so
        // inherited handlers are missed here.
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) {
                continue;
            }
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isClass != isStatic) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + (isClass
                        ? " must be static, register() was called with a class"
                        : " must not be static, register() was called with an instance"));
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m
                        + " must have exactly one parameter, a subtype of Event");
            }
            Type genericType = null;
            if (GenericEvent.class.isAssignableFrom(params[0])
                    && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType p) {
                    arg = p.getRawType();
                }
                if (arg instanceof Class<?>) {
                    genericType = arg;
                }
            }
            m.setAccessible(true);
            Object instance = isClass ? null : target;
            add(new Listener(params[0], genericType, sub.priority(), sub.receiveCanceled(), event -> {
                try {
                    m.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException r) {
                        throw r;
                    }
                    if (cause instanceof Error err) {
                        throw err;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, eventType, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener) {
        // Forge refuses a GenericEvent type here and asks for addGenericListener; this stub
        // accepts it with no type filter, so the listener sees every type argument.
        add(new Listener(eventType, null, priority, false, event -> listener.accept(eventType.cast(event))));
    }

    private synchronized void add(Listener listener) {
        List<Listener> copy = new ArrayList<>(listeners);
        int i = 0;
        while (i < copy.size() && copy.get(i).priority().ordinal() <= listener.priority().ordinal()) {
            i++;
        }
        copy.add(i, listener);
        listeners = copy;
    }

    @Override
    public boolean post(Event event) {
        Type generic = event instanceof GenericEvent<?> g ? g.getGenericType() : null;
        for (Listener l : listeners) {
            if (!l.eventType().isInstance(event)) {
                continue;
            }
            if (l.genericType() != null && !l.genericType().equals(generic)) {
                continue;
            }
            if (event.isCanceled() && !l.receiveCanceled()) {
                continue;
            }
            l.handler().accept(event);
        }
        return event.isCanceled();
    }
}
