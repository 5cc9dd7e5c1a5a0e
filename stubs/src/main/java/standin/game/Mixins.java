/*
 * Stand-in for Mixin's runtime: applies mixin configs (JSON: "package", "mixins", "client") by reading
 * each mixin class's @Mixin targets and its @Inject(at = @At("HEAD")) methods. A target's stand-in
 * calls head() at the start of the method; when the returned callback is cancelled it returns
 * cir.getReturnValue() instead of running its own body.
 */
package standin.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class Mixins {
    private record Injector(String target, String method, Method handler, boolean cancellable) {
    }

    private static final List<Injector> INJECTORS = new ArrayList<>();
    private static final List<String> APPLIED = new ArrayList<>();
    private static final Set<String> CONFIGS = new HashSet<>();

    /** The mixin classes a config lists ("mixins" and, the stand-in being a client, "client"). */
    public static List<String> classesOf(String mixinConfigResource) {
        JsonObject config = readConfig(mixinConfigResource);
        String pkg = config.get("package").getAsString();
        List<String> names = new ArrayList<>();
        // The "server" list is never read and "client" is always read, so a mixin listed only
        // under "server" is never applied, as on a Mixin client.
        for (String list : new String[] {"mixins", "client"}) {
            if (config.has(list)) {
                JsonArray array = config.getAsJsonArray(list);
                for (JsonElement e : array) {
                    names.add(pkg + "." + e.getAsString());
                }
            }
        }
        return names;
    }

    public static synchronized void apply(String mixinConfigResource) {
        if (!CONFIGS.add(mixinConfigResource)) {
            return;
        }
        for (String name : classesOf(mixinConfigResource)) {
            applyMixin(name);
        }
    }

    private static JsonObject readConfig(String resource) {
        try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config " + resource + " not found on the classpath");
            }
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void applyMixin(String className) {
        Class<?> mixin;
        try {
            mixin = Class.forName(className, false, Mixins.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mixin class " + className + " not found", e);
        }
        List<String> targets = readTargets(className);
        if (targets.isEmpty()) {
            throw new IllegalStateException("Mixin class " + className + " has no @Mixin targets");
        }
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null) {
                continue;
            }
            boolean head = false;
            for (At at : inject.at()) {
                // An @Inject naming HEAD together with other points is accepted, but it takes
                // effect only at the head here, while Mixin injects at each point it names.
                head |= "HEAD".equals(at.value());
            }
            if (!head) {
                throw new IllegalStateException("Mixin " + m + ": only @At(\"HEAD\") is supported");
            }
            if (!Modifier.isStatic(m.getModifiers())) {
                throw new IllegalStateException("Mixin " + m + ": only static injectors are supported");
            }
            // Handlers are later invoked with a null receiver, so a mixin can never reach the
            // target object or its own instance state, unlike Mixin, where an instance handler
            // runs on the target.
            m.setAccessible(true);
            for (String method : inject.method()) {
                int paren = method.indexOf('(');
                // The descriptor after the name is dropped, so "tick(I)V" and "tick" both become
                // "tick" and the injector runs for every overload of that name, while Mixin
                // matches the given descriptor.
                String methodName = paren < 0 ? method : method.substring(0, paren);
                for (String target : targets) {
                    INJECTORS.add(new Injector(target, methodName, m, inject.cancellable()));
                }
            }
        }
        APPLIED.add(className);
    }

    /** The @Mixin annotation is kept in the class file only (not at run time), so it is read with ASM. */
    private static List<String> readTargets(String className) {
        String resource = className.replace('.', '/') + ".class";
        List<String> targets = new ArrayList<>();
        try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Mixin class file " + resource + " not found");
            }
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!"Lorg/spongepowered/asm/mixin/Mixin;".equals(descriptor)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    if ("value".equals(name) && value instanceof Type t) {
                                        targets.add(t.getClassName());
                                    } else if ("targets".equals(name) && value instanceof String s) {
                                        targets.add(s.replace('/', '.'));
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return targets;
    }

    /**
     * Runs every HEAD injector applied to target.method with the call's arguments, each with its own
     * callback; returns the first cancelled callback, else a callback that is not cancelled.
     */
    public static <R> CallbackInfoReturnable<R> head(Class<?> target, String method, Object... args) {
        // Injectors run in the order they were applied, with no mixin priority, and within one
        // mixin class in getDeclaredMethods order, which Java leaves unspecified.
        for (Injector inj : INJECTORS) {
            if (!inj.target().equals(target.getName()) || !inj.method().equals(method)) {
                continue;
            }
            CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, inj.cancellable());
            Object[] full;
            if (inj.handler().getParameterCount() == 1) {
                full = new Object[] {cir};
            } else {
                full = new Object[args.length + 1];
                System.arraycopy(args, 0, full, 0, args.length);
                full[args.length] = cir;
            }
            try {
                inj.handler().invoke(null, full);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException r) {
                    throw r;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalStateException("Cannot call injector " + inj.handler() + " for "
                        + target.getName() + "." + method, e);
            }
            if (cir.isCancelled()) {
                return cir;
            }
        }
        return new CallbackInfoReturnable<>(method, false);
    }

    /** The mixin classes applied so far. */
    public static List<String> applied() {
        return Collections.unmodifiableList(APPLIED);
    }
}
