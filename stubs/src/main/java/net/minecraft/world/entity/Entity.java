/*
 * Stand-in for Minecraft's Entity (1.20.1, SRG names): id, level, position, motion, rotation, a box
 * that collides with the level's blocks, persistent data, Forge capabilities gathered through
 * AttachCapabilitiesEvent when the entity is made, and saving to NBT.
 */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity implements CommandSource {
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    private static int nextId = 1;

    private final EntityType<?> type;
    private int id = nextId++;
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround;
    private boolean removed;
    private boolean crouching;
    protected final UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    public int f_19797_;
    public final SynchedEntityData f_19804_ = new SynchedEntityData();
    /**
     * Seeded from the id here, so rolls repeat across runs, whereas Minecraft's entity random is
     * unseeded.
     */
    public final RandomSource f_19796_ = new RandomSource(id);
    public boolean f_19864_;
    public boolean f_19862_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    private final CapabilityDispatcher capabilities;
    private boolean capsValid = true;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
        capabilities = CapabilityDispatcher.gather(this);
    }

    protected abstract void m_8097_();

    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null || level.m_5776_() ? null : level.m_7654_();
    }

    public Component m_7755_() {
        return Component.m_237113_(type.toString());
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return capsValid ? capabilities.getCapability(cap, side) : LazyOptional.empty();
    }

    /** Forge's: after this, getCapability finds nothing until reviveCaps (as on a dead player that was removed). */
    public void invalidateCaps() {
        capsValid = false;
    }

    public void reviveCaps() {
        capsValid = true;
    }

    // ---- position, motion, rotation
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float getEyeHeight() {
        return type.height() * 0.85f;
    }

    public double m_20188_() {
        return y + getEyeHeight();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    public void m_5616_(float yaw) {
    }

    public Vec2 m_20155_() {
        return new Vec2(xRot, yRot);
    }

    public Vec3 m_20154_() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public AABB m_20191_() {
        double w = type.width() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public float m_20206_() {
        return type.height();
    }

    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public void m_183634_() {
        f_19789_ = 0;
    }

    public boolean m_6047_() {
        return crouching;
    }

    public void setShiftKeyDown(boolean crouching) {
        this.crouching = crouching;
    }

    /** Moves by the motion, stopping at solid blocks axis by axis (y first), and updates onGround. */
    public void move(Vec3 motion) {
        // Unlike Minecraft, every non-air block counts as a full cube and there is no step-up. The
        // x axis always goes before z, while Minecraft moves along the larger horizontal axis
        // first.
        AABB box = m_20191_();
        double dy = collide(box, 1, motion.f_82480_);
        box = box.move(0, dy, 0);
        double dx = collide(box, 0, motion.f_82479_);
        box = box.move(dx, 0, 0);
        double dz = collide(box, 2, motion.f_82481_);
        f_19862_ = dx != motion.f_82479_ || dz != motion.f_82481_;
        onGround = motion.f_82480_ < 0 && dy != motion.f_82480_;
        m_6034_(x + dx, y + dy, z + dz);
        if (dy != motion.f_82480_ || f_19862_)
            m_20334_(dx != motion.f_82479_ ? 0 : deltaMovement.f_82479_, dy != motion.f_82480_ ? 0 : deltaMovement.f_82480_,
                    dz != motion.f_82481_ ? 0 : deltaMovement.f_82481_);
    }

    private double collide(AABB box, int axis, double d) {
        if (d == 0)
            return 0;
        AABB swept = box.expandTowards(new Vec3(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0));
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(swept.minX, swept.minY, swept.minZ),
                BlockPos.m_274561_(swept.maxX - 1.0E-7, swept.maxY - 1.0E-7, swept.maxZ - 1.0E-7))) {
            if (level.m_8055_(p).m_60795_())
                continue;
            AABB b = new AABB(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1,
                    p.m_123343_() + 1);
            double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
            double[] blo = {b.minX, b.minY, b.minZ}, bhi = {b.maxX, b.maxY, b.maxZ};
            boolean overlaps = true;
            for (int i = 0; i < 3; i++)
                if (i != axis && (hi[i] <= blo[i] || lo[i] >= bhi[i]))
                    overlaps = false;
            if (!overlaps)
                continue;
            if (d > 0 && hi[axis] <= blo[axis])
                d = Math.min(d, blo[axis] - hi[axis]);
            else if (d < 0 && lo[axis] >= bhi[axis])
                d = Math.max(d, bhi[axis] - lo[axis]);
        }
        return d;
    }

    // ---- life
    public void m_8119_() {
        // Only counts ticks; Minecraft's base tick also handles fire, fluids and portals.
        f_19797_++;
    }

    public void onAddedToWorld() {
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_142687_(RemovalReason reason) {
        removed = true;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20147_() {
        // Always false here; Minecraft returns the entity's invulnerable flag.
        return false;
    }

    /** Whether projectiles and rays can hit this entity. */
    public boolean isPickable() {
        return false;
    }

    public Team m_5647_() {
        // Always null here; Minecraft looks the entity up on the scoreboard.
        return null;
    }

    public DamageSources m_269291_() {
        return new DamageSources();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // ---- CommandSource: plain entities say nothing
    public void m_213846_(Component message) {
    }

    public boolean m_6999_() {
        return false;
    }

    public boolean m_7028_() {
        return false;
    }

    public boolean m_6102_() {
        return false;
    }

    // ---- saving
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft stores position as a Pos list and rotation as a Rotation list, and also saves
        // motion, UUID and more. This stub writes only separate X, Y, Z, Yaw and Pitch keys plus
        // the Forge data.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.put("ForgeData", persistentData.copy());
        tag.put("ForgeCaps", capabilities.serializeNBT());
        return tag;
    }

    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        persistentData = tag.getCompound("ForgeData").copy();
        capabilities.deserializeNBT(tag.getCompound("ForgeCaps"));
    }

    @Override
    public String toString() {
        return m_7755_().getString() + "#" + id;
    }
}
