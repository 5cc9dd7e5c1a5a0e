/*
 * A homing projectile whose server-side updates pick the nearest valid LivingEntity near it and
 * bend its velocity towards it, then move it along its motion unless ProjectileUtil reports a hit.
 * When added to the world it runs a command as its owner to read a cursed energy colour and
 * launches the matching photon effect; with no owner or no colour it calls m_146870_ instead. A
 * hit sets the synced HIT flag and ProjDeath, and on the server spawnBlockExplosion damages and
 * knocks back nearby entities, may break blocks and plays a colour-matched explosion. isFriendly
 * is shared by targeting, hit filtering, direct damage and the blast.
 */
package net.veltetec.cursedfateryu.entity.custom;

import java.util.Iterator;
import java.util.List;

import net.veltetec.cursedfateryu.RyuConfig;
import net.veltetec.cursedfateryu.entity.ModEntities;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public class OverHeatingblastProjEntity extends Projectile {
   private static final EntityDataAccessor<Boolean> HIT;
   /**
    * Count of f_19797_ at or after which m_146870_ is called once HIT is set; m_6532_ writes it as
    * f_19797_ + 2.
    */
   private int ProjDeath = 0;
   private float baseDamage = 1.0F;
   private static final double HOMING_RANGE = 200.0;
   /**
    * 40000 is 200 squared, the limit homeTowardsTarget checks against squared distance.
    */
   private static final double HOMING_RANGE_SQR = 40000.0;
   /**
    * Lerp fraction towards the target direction per update in homeTowardsTarget.
    */
   private static final double HOMING_STRENGTH = 0.3;
   private static final double MIN_HOMING_SPEED = 1.0;
   /**
    * Chosen again on every server update by updateHomingTarget; null when nothing qualifies or
    * there is no owner.
    */
   private LivingEntity homingTarget;

   public OverHeatingblastProjEntity(EntityType<? extends Projectile> type, Level level) {
      super(type, level);
   }

   /**
    * Places the blast at the centre of the shooter's block, 1.75 above its base: a shooter at
    * block (10, 64, -3) gives (10.5, 65.75, -2.5).
    */
   public OverHeatingblastProjEntity(ServerLevel level, LivingEntity shooter) {
      super(ModEntities.CHANTGRANITEBLAST.get(), level);
      this.m_5602_(shooter);
      BlockPos anchor = shooter.m_20183_();
      this.m_7678_(anchor.m_123341_() + 0.5, anchor.m_123342_() + 1.75, anchor.m_123343_() + 0.5, this.m_146908_(), this.m_146909_());
   }

   public void setBaseDamage(float damage) {
      this.baseDamage = damage;
   }

   public float getBaseDamage() {
      return this.baseDamage;
   }

   protected void m_8097_() {
      // HIT starts false, so the first updates take the flight branch of m_8119_.
      this.f_19804_.m_135372_(HIT, false);
   }

   public void onAddedToWorld() {
      super.onAddedToWorld();
      // The colour lookup and effect run only on the server.
      if (!this.m_9236_().m_5776_()) {
         Entity owner = this.m_19749_();
         if (owner != null && !owner.m_213877_()) {
            ServerLevel level = (ServerLevel)this.m_9236_();
            // The owner's cursed energy colour picks the matching blast effect
            String cursedEnergyColour = executeCommandGetResult(owner, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();
            String effectName;
            // An empty reply or the literal "null" means the owner has no colour, and the
            // projectile calls m_146870_ instead of playing an effect.
            if (!cursedEnergyColour.isEmpty() && !cursedEnergyColour.equals("null")) {
               switch(cursedEnergyColour) {
               case "red" -> {
                  effectName = "redbiggraniteblast";
               }
               case "blue" -> {
                  effectName = "bluebigraniteblast";
               }
               case "green" -> {
                  effectName = "greenbiggraniteblast";
               }
               case "pink" -> {
                  effectName = "pinkbiggraniteblast";
               }
               case "purple" -> {
                  effectName = "purplebiggraniteblast";
               }
               case "yellow" -> {
                  effectName = "yellowbiggraniteblast";
               }
               case "black" -> {
                  effectName = "blackbiggraniteblast";
               }
               // Unrecognised colours fall back to the same effect name as blue.
               default -> {
                  effectName = "bluebigraniteblast";
               }
               }

               // The command runs from a source built on this projectile's position and level, so
               // @s refers to the projectile itself.
               level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(this).m_81348_(this.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:" + effectName + " entity @s 0 0.1 0 0 0 0 1 1 1 0 true true");
            } else {
               this.m_146870_();
            }
         } else {
            this.m_146870_();
         }
      }
   }

   public void m_8119_() {
      super.m_8119_();
      // After a hit there is no more movement or collision; the entity only waits until f_19797_
      // reaches ProjDeath.
      if (this.f_19804_.m_135370_(HIT)) {
         if (this.f_19797_ >= this.ProjDeath) {
            this.m_146870_();
         }

      } else if (this.f_19797_ > 200) {
         this.m_146870_();
      } else {
         // Homing runs only on the server, and the motion it sets is what the movement step below
         // uses.
         if (!this.m_9236_().m_5776_()) {
            this.updateHomingTarget();
            this.homeTowardsTarget();
         }

         Vec3 motion = this.m_20184_();
         // canHitEntityForProjectile repeats the m_5603_ test and then drops friendly entities.
         HitResult hit = ProjectileUtil.m_278158_(this, (entity) -> {
            if (!this.m_5603_(entity)) {
               return false;
            } else {
               return this.canHitEntityForProjectile(entity);
            }
         });
         // If the Forge impact event returns true, the hit is cancelled and the projectile moves
         // on as if it had missed.
         if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            // The impact point is taken before m_6532_ so that the blast is centred where the hit
            // happened.
            Vec3 hitPos = hit.m_82450_();
            this.m_6532_(hit);
            if (!this.m_9236_().m_5776_()) {
               this.spawnBlockExplosion(hitPos);
            }

         } else {
            // Advances by the full motion vector, then calls m_37283_.
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
            this.m_37283_();
         }
      }
   }

   private void updateHomingTarget() {
      Entity owner = this.m_19749_();
      if (owner == null) {
         this.homingTarget = null;
      } else {
         // The box is the projectile's box grown by 200 on every side, so its corners reach
         // further than 200; homeTowardsTarget drops any target beyond 200 in straight-line
         // distance.
         AABB area = this.m_20191_().m_82400_(HOMING_RANGE);
         LivingEntity best = null;
         double bestDistanceSq = Double.MAX_VALUE;
         List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, area, this::isValidHomingTarget);
         Iterator<LivingEntity> candidateIterator = candidates.iterator();

         // Only a strictly smaller distance replaces the best, so on ties the first entity in the
         // list wins.
         while(candidateIterator.hasNext()) {
            LivingEntity candidate = candidateIterator.next();
            double distanceSq = this.m_20280_(candidate);
            if (distanceSq < bestDistanceSq) {
               bestDistanceSq = distanceSq;
               best = candidate;
            }
         }

         this.homingTarget = best;
      }
   }

   private boolean isValidHomingTarget(LivingEntity entity) {
      // Rejects null entities, those flagged by m_213877_ or failing m_6084_, those with m_20147_
      // set, the owner, friendly entities and any entity carrying a domain tag.
      if (entity != null && !entity.m_213877_()) {
         if (!entity.m_6084_()) {
            return false;
         } else if (entity.m_20147_()) {
            return false;
         } else if (entity == this.m_19749_()) {
            return false;
         } else if (this.isFriendly(entity)) {
            return false;
         } else {
            // Domain entities are never homed onto
            return !entity.m_19880_().contains("cursedfate:domain_entity") && !entity.m_19880_().contains("cursedfate:domain_clashing_entity") && !entity.m_19880_().contains("cursedfate:domain_clash_entity") && !entity.m_19880_().contains("cursedfate:domain_expansion_entity") && !entity.m_19880_().contains("cursedfate:domainentities");
         }
      } else {
         return false;
      }
   }

   private void homeTowardsTarget() {
      if (this.homingTarget != null) {
         // The target is checked again here because it may have changed state since
         // updateHomingTarget picked it.
         if (!this.isValidHomingTarget(this.homingTarget)) {
            this.homingTarget = null;
         } else if (this.m_20280_(this.homingTarget) > HOMING_RANGE_SQR) {
            this.homingTarget = null;
         } else {
            Vec3 targetPos = this.homingTarget.m_20191_().m_82399_();
            Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
            // Skips steering when the projectile is almost at the target's centre, where
            // normalising a near-zero vector would be unstable.
            if (!(toTarget.m_82556_() < 1.0E-4)) {
               Vec3 desiredDir = toTarget.m_82541_();
               Vec3 currentVel = this.m_20184_();
               double currentSpeed = currentVel.m_82553_();
               // The speed is floored at 1.0: a blast moving at 0.4 is sped up to 1.0, while one
               // at 2.5 keeps 2.5.
               if (currentSpeed < MIN_HOMING_SPEED) {
                  currentSpeed = MIN_HOMING_SPEED;
               }

               // Turn part of the way towards the target while keeping at least the minimum speed
               Vec3 currentDir = currentVel.m_82556_() > 1.0E-4 ? currentVel.m_82541_() : desiredDir;
               // Example: current (1,0,0) and desired (0,0,1) lerp to (0.7,0,0.3), which
               // normalises to about (0.919,0,0.394), a turn of roughly 23 degrees per update.
               Vec3 newDir = currentDir.m_165921_(desiredDir, HOMING_STRENGTH).m_82541_();
               this.m_20256_(newDir.m_82490_(currentSpeed));
            }
         }
      }
   }

   /**
    * Friendly means the owner itself, anything whose m_5647_ is the same team object as the
    * owner's, or an OwnableEntity whose chain of owners reaches either of these. With no owner
    * nothing is friendly.
    */
   private boolean isFriendly(Entity target) {
      Entity owner = this.m_19749_();
      if (owner != null && target != null) {
         if (target == owner) {
            return true;
         } else {
            Team team = owner.m_5647_();
            if (team != null && target.m_5647_() == team) {
               return true;
            } else {
               Entity current = target;
               int depth = 0;

               // Follow the chain of owners of tamed entities, at most 8 steps
               while(depth < 8 && current instanceof OwnableEntity ownable) {
                  Entity candidateOwner = ownable.m_269323_();
                  if (candidateOwner == null) {
                     break;
                  }

                  if (candidateOwner == owner) {
                     return true;
                  }

                  if (team != null && candidateOwner.m_5647_() == team) {
                     return true;
                  }

                  current = candidateOwner;
                  ++depth;
               }

               return false;
            }
         }
      } else {
         return false;
      }
   }

   private boolean canHitEntityForProjectile(Entity entity) {
      // The projectile itself and every other Projectile are never hit, whoever owns them.
      if (entity != this && !(entity instanceof Projectile)) {
         if (!this.m_5603_(entity)) {
            return false;
         } else {
            return !this.isFriendly(entity);
         }
      } else {
         return false;
      }
   }

   protected void m_5790_(EntityHitResult result) {
      super.m_5790_(result);
      if (!this.m_9236_().m_5776_()) {
         // Once HIT is set, later entity hits deal no damage.
         if (!this.f_19804_.m_135370_(HIT)) {
            Entity target = result.m_82443_();
            Entity owner = this.m_19749_();
            if (this.isFriendly(target)) {
               return;
            }

            if (target instanceof LivingEntity living) {
               // Without a living owner there is no direct damage, because the damage source needs
               // an attacker.
               if (!(owner instanceof LivingEntity attacker)) {
                  return;
               }

               // A negative baseDamage clamps to 0, and zero damage skips the call entirely.
               float damage = Math.max(0.0F, this.baseDamage);
               if (damage <= 0.0F) {
                  return;
               }

               living.m_6469_(this.m_269291_().m_269104_(this, attacker), damage);
            }

         }
      }
   }

   protected void m_6532_(HitResult result) {
      super.m_6532_(result);
      if (!this.m_9236_().m_5776_()) {
         // Setting HIT here covers block and entity hits alike; m_8119_ then waits two more counts
         // before calling m_146870_.
         this.f_19804_.m_135381_(HIT, true);
         this.ProjDeath = this.f_19797_ + 2;
      }
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   private void spawnBlockExplosion(Vec3 center) {
      if (!(this.m_9236_() instanceof ServerLevel level)) {
         return;
      }

      float explosionRadius = 2.0F;
      Entity source = this.m_19749_();

      // The search is a cube reaching 2 from the centre on each axis, so its corners take in
      // entities up to about 3.46 away. The owner is left out because isFriendly(owner) is true.
      List<LivingEntity> affectedEntities = level.m_6443_(LivingEntity.class, (new AABB(center, center)).m_82400_(explosionRadius), (target) -> {
         return target.m_6084_() && !this.isFriendly(target);
      });
      Iterator<LivingEntity> entityIterator = affectedEntities.iterator();

      while(entityIterator.hasNext()) {
         LivingEntity target = entityIterator.next();
         // Damage needs a living owner and positive baseDamage, but knockback below applies in
         // every case.
         if (source instanceof LivingEntity shooter && this.baseDamage > 0.0F) {
            target.m_6469_(this.m_269291_().m_269104_(this, shooter), this.baseDamage);
         }

         // Knock the entity away from the blast centre
         Vec3 direction = target.m_20182_().m_82546_(center);
         // An entity standing exactly at the centre gets no push, since a zero direction cannot be
         // normalised.
         if (direction.m_82556_() > 0.001) {
            direction = direction.m_82541_();
            // The direction is normalised in 3D before scaling, so height lowers the sideways
            // push: a target directly east gets (1.5, 1.0, 0), one at offset (1,1,0) gets about
            // (1.06, 1.0, 0).
            target.m_20334_(direction.f_82479_ * 1.5, 1.0, direction.f_82481_ * 1.5);
            target.f_19864_ = true;
         }
      }

      // Breaking blocks depends on the WORLD_DESTRUCTION config value.
      if (RyuConfig.WORLD_DESTRUCTION.get()) {
         int radius = Mth.m_14167_(explosionRadius);
         BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
         BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
         Iterator<BlockPos> blockIterator = BlockPos.m_121940_(min, max).iterator();

         // Break blocks within the sphere whose hardness is between 0 and 5
         while(blockIterator.hasNext()) {
            BlockPos pos = blockIterator.next();
            double dx = pos.m_123341_() + 0.5 - center.f_82479_;
            double dy = pos.m_123342_() + 0.5 - center.f_82480_;
            double dz = pos.m_123343_() + 0.5 - center.f_82481_;
            // The test uses block centres: an offset of (2,0,0) gives 4, which is not above 4 and
            // is kept; (2,1,0) gives 5 and is skipped.
            if (dx * dx + dy * dy + dz * dz > explosionRadius * explosionRadius) {
               continue;
            }

            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
               float hardness = state.m_60800_(level, pos);
               // A negative hardness is skipped along with anything above 5.
               if (!(hardness < 0.0F) && !(hardness > 5.0F)) {
                  level.m_46961_(pos, false);
               }
            }
         }
      }

      if (!level.m_5776_()) {
         Entity colourSource = this.m_19749_();
         // Without an owner the default explosion effect is used
         String cursedEnergyColour = colourSource == null ? "" : executeCommandGetResult(colourSource, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();
         String effectName;
         // With no owner the colour is "", which falls through to the default effect.
         switch(cursedEnergyColour) {
         case "black" -> {
            effectName = "blackprojectileexplosion";
         }
         case "blue" -> {
            effectName = "ryuexplosion";
         }
         case "green" -> {
            effectName = "greenprojectileexplosion";
         }
         case "pink" -> {
            effectName = "pinkprojectileexplosiont";
         }
         case "purple" -> {
            effectName = "purpleprojectileexplosion";
         }
         case "red" -> {
            effectName = "redprojectileexplosion";
         }
         case "yellow" -> {
            effectName = "yellowprojectileexplosion";
         }
         default -> {
            effectName = "ryuexplosion";
         }
         }

         level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(this).m_81348_(this.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:" + effectName + " entity @s 0 0.1 0 0 0 0 1 1 1 0 false true");
      }

      // Runs after the damage, blocks and effect, whether or not a colour was found.
      this.spawnParticlesOnDeath();
   }

   private void spawnParticlesOnDeath() {
      // Six particles start 0.5 above the projectile, with random velocities within ±0.25
      // horizontally and ±0.5 vertically.
      for(int i = 0; i < 6; ++i) {
         double speedX = (this.f_19796_.m_188500_() - 0.5) * 0.5;
         double speedY = this.f_19796_.m_188500_() - 0.5;
         double speedZ = (this.f_19796_.m_188500_() - 0.5) * 0.5;
         ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123815_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 0, speedX, speedY, speedZ, 1);
      }

   }

   // Runs a command as the given entity and returns the text it sends back
   private static String executeCommandGetResult(Entity entity, String command) {
      StringBuilder result = new StringBuilder();
      // On the client, or when m_20194_ is null, the result is an empty string, which callers
      // treat as no colour.
      if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
         CommandSource dataConsumer = new CommandSource() {
            public void m_213846_(Component message) {
               // Every message the command sends is appended with no separator, which is why
               // callers trim the result.
               result.append(message.getString());
            }

            public boolean m_6999_() {
               return true;
            }

            public boolean m_7028_() {
               return true;
            }

            public boolean m_6102_() {
               return false;
            }
         };
         ServerLevel commandLevel = entity.m_9236_() instanceof ServerLevel ? (ServerLevel)entity.m_9236_() : null;
         // The command runs at permission level 4, using the entity's position, rotation, name and
         // display name.
         CommandSourceStack source = new CommandSourceStack(dataConsumer, entity.m_20182_(), entity.m_20155_(), commandLevel, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity);
         entity.m_20194_().m_129892_().m_230957_(source, command);
      }

      return result.toString();
   }

   static {
      // HIT is a synced boolean, so the client's m_8119_ sees the hit state set on the server.
      HIT = SynchedEntityData.m_135353_(OverHeatingblastProjEntity.class, EntityDataSerializers.f_135035_);
   }
}
