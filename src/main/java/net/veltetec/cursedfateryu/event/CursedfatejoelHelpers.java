/*
 * Reads and writes cursed-energy numbers on an entity's player-variables capability by looking up
 * public fields by name through reflection. addCE and consumeCE are built on the getters and
 * setDouble, and every successful write ends by invoking syncPlayerVariables on the same object.
 */
package net.veltetec.cursedfateryu.event;

import cursedfate.network.CursedfateModVariables;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

public final class CursedfatejoelHelpers {
    private CursedfatejoelHelpers() {}

    /**
     * Returns null both for a null entity and when the capability is absent, and every caller
     * treats null as nothing to read or write.
     */
    private static Object vars(Entity entity) {
        if (entity == null)
            return null;

        return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
    }

    public static double getCE(Entity entity) {
        return getDouble(entity, "CursedEnegry");
    }

    public static double getMaxCE(Entity entity) {
        return getDouble(entity, "CursedEnegryMax");
    }

    /**
     * Floors at zero, then caps at the maximum only when that maximum is positive: CE 30, max 100
     * and amount 90 give 120, stored as 100, while a max of 0 leaves no upper bound.
     */
    public static void addCE(Entity entity, double amount) {
        double next = Math.max(0, getCE(entity) + amount);
        double max = getMaxCE(entity);
        if (max > 0)
            next = Math.min(max, next);
        setDouble(entity, "CursedEnegry", next);
    }

    /**
     * Changes nothing when the current amount is short, so CE 5 with amount 10 returns false.
     */
    public static boolean consumeCE(Entity entity, double amount) {
        if (getCE(entity) < amount)
            return false;
        addCE(entity, -amount);
        return true;
    }

    private static double getDouble(Entity entity, String fieldName) {
        Object vars = vars(entity);
        if (vars == null)
            return 0;

        // A missing field, an access failure or a non-numeric value all read as 0.
        try {
            Object value = vars.getClass().getField(fieldName).get(vars);
            return value instanceof Number number ? number.doubleValue() : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static void setDouble(Entity entity, String fieldName, double value) {
        Object vars = vars(entity);
        if (vars == null)
            return;

        try {
            Field field = vars.getClass().getField(fieldName);
            field.setDouble(vars, value);
            // The sync runs only after the field write succeeds, and a missing field or method
            // ends the call silently.
            Method sync = vars.getClass().getMethod("syncPlayerVariables", Entity.class);
            sync.invoke(vars, entity);
        } catch (Exception ignored) {
        }
    }
}
