package com.norlarel.core;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version independent access to the trade state of villagers, shared by all loaders.
 * The trade list and the offer fields are located at runtime by their structure instead of by name.
 * Everything is discovered once and cached per entity class, so the per interaction cost is a handful of reflective calls.
 */
public final class ReflectiveMerchant {

    private ReflectiveMerchant() {}

    /** "Unlimited" uses value for offers without a demand field. */
    public static final int LEGACY_UNLIMITED = 1_000_000;

    /**
     * Lower case profession IDs as they appear in villager data; a field value counts only on an
     * exact match.
     */
    private static final Set<String> PROFESSION_IDS = new HashSet<>(Arrays.asList(
            "none", "armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
            "leatherworker", "librarian", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith"));
    /**
     * Captures the path of a minecraft namespaced ID, made of lower case letters and underscores
     * only.
     */
    private static final Pattern RESOURCE_ID = Pattern.compile("minecraft:([a-z_]+)");

    /** Discovered layout of one merchant entity class. */
    static final class EntityLayout {
        /**
         * Written only by discover before the layout is put into the cache, and only read after
         * that.
         */
        Field offersField;
        Method offersGetter;
        Class<?> merchantBase;
        Method uuidGetter;
        /**
         * Resolved lazily by profession. It is volatile because any thread may run the search and
         * publish the result.
         */
        volatile Method villagerDataGetter;
        volatile boolean villagerDataSearched;
    }

    /** Discovered field layout of one {@code MerchantOffer} class. */
    public static final class OfferLayout {
        final Field uses;
        final Field maxUses;
        final Field demand;

        OfferLayout(Field uses, Field maxUses, Field demand) {
            this.uses = uses;
            this.maxUses = maxUses;
            this.demand = demand;
        }

        public boolean isModern() {
            return demand != null;
        }

        @Override
        public String toString() {
            return "uses=" + uses.getName() + ", maxUses=" + maxUses.getName()
                    + ", demand=" + (demand == null ? "n/a" : demand.getName());
        }
    }

    /**
     * Both caches keep one layout per exact runtime class and never evict it.
     */
    private static final Map<Class<?>, EntityLayout> ENTITY_LAYOUTS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, OfferLayout> OFFER_LAYOUTS = new ConcurrentHashMap<>();
    /**
     * Identity sentinel for classes without a trade list. It is cached like a real layout, so such
     * classes are scanned only once. All its members are null, so uuid returns null for it.
     */
    private static final EntityLayout NOT_A_MERCHANT = new EntityLayout();

    /**
     * Get then put is not atomic: concurrent first calls may each run discover, and the last put
     * stays. Every result describes the same class.
     */
    private static EntityLayout layout(Class<?> entityClass) {
        EntityLayout cached = ENTITY_LAYOUTS.get(entityClass);
        if (cached != null) {
            return cached;
        }
        EntityLayout found = discover(entityClass);
        ENTITY_LAYOUTS.put(entityClass, found);
        return found;
    }

    private static EntityLayout discover(Class<?> entityClass) {
        Field offersField = null;
        Class<?> base = null;
        // Walks from the most derived class upward, so the first qualifying field found lower down
        // wins.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == ArrayList.class || !ArrayList.class.isAssignableFrom(t)
                        || t.getName().startsWith("java.")) {
                    // the trade list is a non-JDK subclass of ArrayList
                    continue;
                }
                offersField = f; // first match in the most derived class
                base = c;
                break;
            }
            if (offersField != null) {
                break;
            }
        }
        if (offersField == null) {
            return NOT_A_MERCHANT;
        }
        // any method returning the trade list type: a getter without arguments, or one taking the player
        Method getter = null;
        // Within one class, a no-argument getter beats a one-argument one. The outer loop stops at
        // the first class yielding either, so a one-argument method in a subclass shadows a
        // no-argument one further up.
        for (Class<?> c = entityClass; c != null && c != Object.class && getter == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getReturnType() != offersField.getType()) {
                    continue;
                }
                int n = m.getParameterTypes().length;
                if (n == 0) {
                    getter = m;
                    break;
                }
                if (n == 1 && !m.getParameterTypes()[0].isPrimitive() && getter == null) {
                    getter = m;
                }
            }
        }
        Method uuid = null;
        // No break here: the method kept is the last match seen, which lies in the highest class
        // declaring one.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 0
                        && m.getReturnType() == UUID.class) {
                    uuid = m;
                }
            }
        }
        EntityLayout layout = new EntityLayout();
        // The field stays as the fallback when the getter is absent or returns null.
        layout.offersField = trySetAccessible(offersField);
        layout.offersGetter = getter == null ? null : trySetAccessible(getter);
        // The class declaring the trade list; the villager data search stops below it.
        layout.merchantBase = base;
        layout.uuidGetter = uuid == null ? null : trySetAccessible(uuid);
        return layout;
    }

    private static OfferLayout offerLayout(Class<?> offerClass) {
        OfferLayout cached = OFFER_LAYOUTS.get(offerClass);
        if (cached != null) {
            return cached;
        }
        // the int fields of the class and all of its super classes, super class fields first
        List<Field> ints = new ArrayList<>();
        // Each class's fields go in front of those collected so far, so super class fields come
        // first. Example: B declares a and b, and its subclass A declares c, giving [a, b, c].
        // Positions within a class follow the order of getDeclaredFields.
        for (Class<?> c = offerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                    own.add(f);
                }
            }
            ints.addAll(0, own);
        }
        // Nothing is cached in this case, so every call for this class throws again.
        if (ints.size() < 2) {
            throw new IllegalStateException("Unrecognised trade offer class " + offerClass.getName());
        }
        // Index 0 is uses and index 1 is maxUses. Only with at least five int fields is index 3
        // taken as demand; four or fewer give a layout without demand, for which isModern is
        // false.
        Field demand = ints.size() >= 5 ? trySetAccessible(ints.get(3)) : null;
        OfferLayout layout = new OfferLayout(trySetAccessible(ints.get(0)), trySetAccessible(ints.get(1)), demand);
        OFFER_LAYOUTS.put(offerClass, layout);
        return layout;
    }

    private static <T extends AccessibleObject> T trySetAccessible(T member) {
        try {
            member.setAccessible(true);
        } catch (RuntimeException ignored) {
            // best effort; plain reflection is still attempted without it
        }
        return member;
    }

    /** Whether the entity exposes a trade list. */
    public static boolean isMerchant(Object entity) {
        // A null entity is reported as no merchant instead of failing.
        return entity != null && layout(entity.getClass()) != NOT_A_MERCHANT;
    }

    /**
     * The live trade list, or null if the entity is not a merchant or has no trade list.
     * {@code player} may be null - it is only forwarded to a getter that takes one argument.
     */
    public static List<?> offers(Object entity, Object player) throws ReflectiveOperationException {
        // entity must be non-null here.
        EntityLayout l = layout(entity.getClass());
        if (l == NOT_A_MERCHANT) {
            return null;
        }
        List<?> list = null;
        if (l.offersGetter != null) {
            // A one-argument getter receives player as given, null included.
            list = (List<?>) (l.offersGetter.getParameterTypes().length == 0
                    ? l.offersGetter.invoke(entity) : l.offersGetter.invoke(entity, player));
        }
        // A getter result of null falls back to the field, which can itself be null.
        if (list == null) {
            list = (List<?>) l.offersField.get(entity);
        }
        return list;
    }

    public static OfferLayout layoutOf(Object offer) {
        return offerLayout(offer.getClass());
    }

    public static UUID uuid(Object entity) throws ReflectiveOperationException {
        EntityLayout l = layout(entity.getClass());
        return l.uuidGetter == null ? null : (UUID) l.uuidGetter.invoke(entity);
    }

    public static int getUses(OfferLayout l, Object offer) throws IllegalAccessException {
        return l.uses.getInt(offer);
    }

    public static void setUses(OfferLayout l, Object offer, int value) throws IllegalAccessException {
        l.uses.setInt(offer, value);
    }

    public static int getMaxUses(OfferLayout l, Object offer) throws IllegalAccessException {
        return l.maxUses.getInt(offer);
    }

    public static void setMaxUses(OfferLayout l, Object offer, int value) throws IllegalAccessException {
        l.maxUses.setInt(offer, value);
    }

    public static void setDemand(OfferLayout l, Object offer, int value) throws IllegalAccessException {
        // No-op for layouts without a demand field.
        if (l.demand != null) {
            l.demand.setInt(offer, value);
        }
    }

    /**
     * The upper case profession ID of the entity ("NONE" for unprofessioned villagers), or null if it cannot be determined.
     * The villager data object is recognised structurally (three instance fields, one of them an int) and is only
     * searched in the classes below the merchant base class.
     */
    public static String profession(Object entity) {
        EntityLayout l = layout(entity.getClass());
        if (l == NOT_A_MERCHANT) {
            return null;
        }
        // The flag is set after the getter, so a thread that sees the flag also sees the getter. A
        // failed search caches null for the whole class, and the first entity examined decides the
        // result for all instances of that class.
        if (!l.villagerDataSearched) {
            l.villagerDataGetter = findVillagerDataGetter(entity, l);
            l.villagerDataSearched = true;
        }
        Method getter = l.villagerDataGetter;
        if (getter == null) {
            return null;
        }
        // Any failure during the call reads as an unknown profession.
        try {
            return professionFromData(getter.invoke(entity));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Method findVillagerDataGetter(Object entity, EntityLayout l) {
        // Stops before the merchant base class. If the entity class is that base itself, nothing
        // is searched and the result is null.
        for (Class<?> c = entity.getClass(); c != null && c != l.merchantBase && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) {
                    continue;
                }
                Class<?> r = m.getReturnType();
                if (r.isPrimitive() || r.isArray() || r.isInterface() || r.isEnum()
                        || r.getName().startsWith("java.") || !looksLikeVillagerData(r)) {
                    continue;
                }
                try {
                    trySetAccessible(m);
                    // A candidate only counts if calling it on this entity yields a known
                    // profession.
                    if (professionFromData(m.invoke(entity)) != null) {
                        return m;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // not the data method after all
                }
            }
        }
        return null;
    }

    /**
     * Counts only fields declared on the type itself, not inherited ones: exactly three instance
     * fields, at least one of them an int.
     */
    private static boolean looksLikeVillagerData(Class<?> type) {
        int fields = 0;
        boolean hasInt = false;
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            fields++;
            if (f.getType() == int.class) {
                hasInt = true;
            }
        }
        return fields == 3 && hasInt;
    }

    /**
     * Only non-primitive instance fields are inspected, through their String form. "none" yields
     * "NONE", not null, so an unprofessioned villager still has a profession here.
     */
    private static String professionFromData(Object data) throws IllegalAccessException {
        if (data == null) {
            return null;
        }
        for (Field f : data.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                continue;
            }
            trySetAccessible(f);
            Object value = f.get(data);
            if (value == null) {
                continue;
            }
            String s = String.valueOf(value);
            if (PROFESSION_IDS.contains(s)) {
                return s.toUpperCase(Locale.ROOT); // field holding the profession ID directly
            }
            // Example: a string containing villager_profession followed by minecraft:farmer yields
            // "FARMER". Only the first namespaced ID after the marker is tried; if it is not a
            // known profession, the next field is examined.
            if (s.contains("villager_profession")) {
                Matcher m = RESOURCE_ID.matcher(s.substring(s.indexOf("villager_profession")));
                if (m.find() && PROFESSION_IDS.contains(m.group(1))) {
                    return m.group(1).toUpperCase(Locale.ROOT);
                }
            }
        }
        return null;
    }
}
