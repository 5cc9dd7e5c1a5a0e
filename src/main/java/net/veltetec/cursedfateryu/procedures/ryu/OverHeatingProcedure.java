/*
 * Runs one step of a timed, channelled attack each time it is called for an entity, keeping its
 * progress in the entity's persistent data under the FinalCombat keys so that successive calls
 * continue the same use. The first call checks the held ability's cooldown and the Cursed Energy
 * cost, then sets a duration from the OverHeat bar. Later calls count down, fire a projectile
 * every fifth step, drain the bar from step 30 on, and apply the cooldown when the timer runs out.
 * Player stats are read by running datapack commands through executeCommandGetResult and parsing
 * the printed text.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import net.veltetec.cursedfateryu.entity.custom.GraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.OverHeatingblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.WhiteGraniteblastProjEntity;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class OverHeatingProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		// Nothing at all happens unless this guard passes, so state is only read or written where
		// m_20194_() returns a server.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {

			CompoundTag data = entity.getPersistentData();

			// Persistent data
			boolean active = data.m_128471_("FinalCombatActive");
			// timer and tick are local copies that are written back after each step; the start
			// branch below overwrites them before the countdown runs.
			int timer = data.m_128451_("FinalCombatTimer");
			int tick = data.m_128451_("FinalCombatTick");
			double output = 0;
			// Parses current technique Output
			try {
				// Output feeds both the start cost and every per-shot energy drain. If the command
				// prints nothing or non-numeric text, parsing throws and output stays 0, so costs
				// fall to their base values: 125 to start, 25 or 45 per shot.
				output = Double.parseDouble(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output").trim());
			} catch (Exception e) {
			}

			// Only the first call of a use takes this branch; once FinalCombatActive is set, later
			// calls skip the cooldown and energy checks and go straight to the countdown.
			if (!active) {

				// Skip if the held ability is on cooldown
				CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (vars != null) {
					// The held slot number is truncated to an int and picks the field by name,
					// e.g. slot 3 reads abilitycooldown3. If the field lookup or read throws, the
					// exception is ignored and the cooldown check is skipped, so it does not block
					// the start.
					int slot = (int) vars.AbilityNumHeld;
					try {
						Field field = CursedfateModVariables.PlayerVariables.class.getDeclaredField("abilitycooldown" + slot);
						double cd = field.getDouble(vars);
						if (cd > 0)
							return;
					} catch (Exception ignored) {
					}
				}

				// Parses current Cursed Energy and checks the cost
				double cursedEnergy = 0;
				try {
					// An unreadable energy value stays 0, which is below the minimum cost of 125
					// whenever output is non-negative, so the ability then does not start.
					cursedEnergy = Double.parseDouble(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry").trim());
				} catch (Exception e) {
				}
				// Worked example: output 100 gives a cost of 125 + 60 = 185, so at least 185
				// energy is needed. The cost is only checked here; energy is actually taken per
				// shot below.
				double cost = 125 + output * 0.60;
				if (cursedEnergy < cost)
					return;

				OverHeatBarVariables.OverHeatData barData = OverHeatBarVariables.get((Player) entity);
				int Ryubarcount = barData.getBars();
				// Each bar point adds 5 steps to a base of 30, so a bar of 4 gives 30 + 20 = 50.
				// The duration is fixed at start, so draining the bar later does not shorten this
				// use.
				int ryubarDuration = Ryubarcount * 5;

				// Start Ability
				data.m_128379_("FinalCombatActive", true);
				data.m_128405_("FinalCombatTimer", 30 + ryubarDuration);
				data.m_128405_("FinalCombatTick", 0);
				// The locals are reset as well because the countdown below runs in this same call.
				timer = 30 + ryubarDuration;
				tick = 0;
			}

			// Timer countdown
			timer--;
			// Trace for a 50-step use: the start call leaves timer 49 and tick 1. The call with
			// tick 50 brings timer to 0 and ends the use before any shot, so shots fall on ticks 5
			// through 45.
			tick++;
			data.m_128405_("FinalCombatTimer", timer);
			data.m_128405_("FinalCombatTick", tick);

			// Timer finished: the cooldown is applied only now
			if (timer <= 0) {

				// Reset persistent data
				data.m_128379_("FinalCombatActive", false);
				// Clearing the flag lets the next call start a fresh use through the start branch,
				// which rechecks energy and the cooldown set just below.
				data.m_128405_("FinalCombatTimer", 0);
				data.m_128405_("FinalCombatTick", 0);

				// Apply cooldown at the end
				AbilityCooldownSetProcedure.execute(world, entity, 14);
				// Returning here means the final step fires nothing and drains no bar.
				return;
			}

			// Gets Energy Color
			if (world instanceof ServerLevel serverWorld && entity instanceof LivingEntity user) {
				// The reply is trimmed and lowercased before matching, so " Red " picks the red
				// effects; any unmatched or empty reply uses the blue ones from the default
				// branch.
				String energyColour = executeCommandGetResult(user, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();
				String color;
				String ShootColor;
				switch (energyColour) {
					case "red" -> {
						color = "redimpacteffect";
						ShootColor = "redshooteffect";
					}
					case "blue" -> {
						color = "blueimpacteffect";
						ShootColor = "ryushooteffect";
					}
					case "green" -> {
						color = "greenimpacteffect";
						ShootColor = "greenshooteffect";
					}
					case "pink" -> {
						color = "pinkimpacteffect";
						ShootColor = "pinkshooteffect";
					}
					case "purple" -> {
						color = "purpleimpacteffect";
						ShootColor = "purpleshooteffect";
					}
					case "yellow" -> {
						color = "yellowimpacteffect";
						ShootColor = "yellowshooteffect";
					}
					case "black" -> {
						color = "blackimpacteffect";
						ShootColor = "blackshooteffect";
					}
					default -> {
						color = "blueimpacteffect"; // fallback
						ShootColor = "ryushooteffect";
					}
				}

				// After 30 ticks, drain one bar point every 5 ticks
				if (tick >= 30 && tick % 5 == 0) {

					// In the 50-step trace, ticks 30, 35, 40 and 45 each remove one point if the
					// bar has any left; at zero the bar is left unchanged.
					OverHeatBarVariables.OverHeatData barData = OverHeatBarVariables.get((Player) user);

					if (barData.getBars() >= 1) {
						barData.removeBars(1);

						if (entity instanceof ServerPlayer serverPlayer) {
							// The changed bar value is pushed only when the user is a
							// ServerPlayer.
							barData.sync(serverPlayer);
						}
					}

				}

				// Flow info
				boolean flow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
				executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Chant");

				// Max Output?
				boolean Max = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");

				// Innate DMG Boost
				float innate = 0;
				// Unlike the colour, the Flow and MaximumOutput replies are compared untrimmed and
				// must be exactly "true". An unparsable InnateDamageBoost leaves innate at 0.
				try {
					innate = Float.parseFloat(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
				} catch (Exception e) {
				}

				if (Max) {
// MAX OUTPUT MODE ------------------------------
					Vec3 look = user.m_20154_();

					for (int i = 0; i < 1; i++) { // Single shot for max output

						// Slow projectile spawn timing (every 5 ticks)
						if (tick % 5 == 0) {
							// Impact particle
							if (!serverWorld.m_5776_()) {
								serverWorld.m_7654_().m_129892_().m_230957_(serverWorld.m_7654_().m_129893_().m_81329_(user).m_81348_(user.m_20182_()).m_81327_(serverWorld).m_81324_(),
										"photon fx photon:" + color + " entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
							}

							// --- OVERHEATING PROJECTILE ---
							OverHeatingblastProjEntity OverHeatingProjectile = new OverHeatingblastProjEntity(serverWorld, user);
							// Damage is 6 plus half the boost, e.g. a boost of 4 gives 8; normal
							// mode uses the same formula.
							float damage = 6 + innate / 2;
							OverHeatingProjectile.setBaseDamage(damage);

							float Speed = 3f;
							// Flow raises Speed from 3 to 4 and narrows spread from 0.5 to 0.15;
							// the same rule holds in normal mode.
							if (flow) {
								Speed = 4f;
							}

							double spread = 0.5;
							if (flow) {
								spread = 0.15f;
							}

							// In this mode the spawn point is offset by up to 0.5 on each axis
							// whatever the spread, from the user's x and z and from 0.1 below
							// m_20188_().
							OverHeatingProjectile.m_6034_(user.m_20185_() + (serverWorld.f_46441_.m_188500_() - 0.5), user.m_20188_() - 0.1 + (serverWorld.f_46441_.m_188500_() - 0.5), user.m_20189_() + (serverWorld.f_46441_.m_188500_() - 0.5));

							// Each look component gets a random offset of up to half the spread,
							// e.g. up to 0.25 either way at spread 0.5, before the vector and
							// Speed are passed to m_6686_ with 0 as the last argument.
							OverHeatingProjectile.m_6686_(look.f_82479_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, look.f_82480_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, look.f_82481_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, Speed, 0);

							serverWorld.m_7967_(OverHeatingProjectile);

							// Shoot particle

							if (!serverWorld.m_5776_()) {
								serverWorld.m_7654_().m_129892_().m_230957_(serverWorld.m_7654_().m_129893_().m_81329_(user).m_81348_(user.m_20182_()).m_81327_(serverWorld).m_81324_(),
										"photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 0 0 1 1 1 0 true true forward");
							}

							// Sounds
							serverWorld.m_5594_(null, user.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1f, 1.4f);
							serverWorld.m_5594_(null, user.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2f);

							// Cursed Energy Use
							if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
								// Energy is taken per shot as a whole number. DecimalFormat("#")
								// rounds half to even, so output 100 charges 105 here and output
								// 12.5 gives 52.5, which prints as 52.
								entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(),
										entity.m_9236_().m_7654_(), entity), "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(45 + output * 0.6));
							}
						}
					}
				} else {
// NORMAL MODE -------------------------------
					int projectileCount = 1;

					Vec3 look = user.m_20154_();

					for (int i = 0; i < projectileCount; i++) {

						// Slow projectile spawn timing (every 5 ticks)
						if (tick % 5 == 0) {
							// Impact particle
							if (!serverWorld.m_5776_()) {
								serverWorld.m_7654_().m_129892_().m_230957_(serverWorld.m_7654_().m_129893_().m_81329_(user).m_81348_(user.m_20182_()).m_81327_(serverWorld).m_81324_(),
										"photon fx photon:" + color + " entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
							}

							Entity projectile;

							// In a 50-step use, shots on ticks 5 to 25 are Granite blasts and
							// those on ticks 30 to 45 are White Granite.
							if (tick >= 30 && tick > 0) {
								// --- WHITE GRANITE PROJECTILE ---
								WhiteGraniteblastProjEntity whiteProjectile = new WhiteGraniteblastProjEntity(serverWorld, user);
								whiteProjectile.setBaseDamage(6 + innate / 2);

								float Speed = 3f;
								if (flow) {
									Speed = 4f;
								}

								float spread = 0.5f;
								if (flow) {
									spread = 0.15f;
								}

								whiteProjectile.m_6686_(look.f_82479_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, look.f_82480_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, look.f_82481_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, Speed, 0);

								// Here the spawn offset scales with spread through the factor
								// spread + 0.2: up to 0.35 either way per axis normally and 0.175
								// with flow.
								whiteProjectile.m_6034_(user.m_20185_() + (serverWorld.f_46441_.m_188500_() - 0.5) * (spread + 0.2), user.m_20188_() - 0.1 + (serverWorld.f_46441_.m_188500_() - 0.5) * (spread + 0.2), user.m_20189_() + (serverWorld.f_46441_.m_188500_() - 0.5) * (spread + 0.2));

								projectile = whiteProjectile;

							} else {
								// --- GRANITE PROJECTILE ---
								GraniteblastProjEntity normalProjectile = new GraniteblastProjEntity(serverWorld, user);
								normalProjectile.setBaseDamage(6 + innate / 2);

								float Speed = 3f;
								if (flow) {
									Speed = 4f;
								}

								double spread = 0.5;
								if (flow) {
									spread = 0.15f;
								}

								normalProjectile.m_6686_(look.f_82479_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, look.f_82480_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, look.f_82481_ + (serverWorld.f_46441_.m_188500_() - 0.5) * spread, Speed, 0);

								normalProjectile.m_6034_(user.m_20185_() + (serverWorld.f_46441_.m_188500_() - 0.5) * (spread + 0.2), user.m_20188_() - 0.1 + (serverWorld.f_46441_.m_188500_() - 0.5) * (spread + 0.2), user.m_20189_() + (serverWorld.f_46441_.m_188500_() - 0.5) * (spread + 0.2));

								projectile = normalProjectile;
							}

							serverWorld.m_7967_(projectile);

							// Shoot particle

							if (!serverWorld.m_5776_()) {
								serverWorld.m_7654_().m_129892_().m_230957_(serverWorld.m_7654_().m_129893_().m_81329_(user).m_81348_(user.m_20182_()).m_81327_(serverWorld).m_81324_(),
										"photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 0 0 1 1 1 0 true true forward");
							}

							// Sounds
							serverWorld.m_5594_(null, user.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1f, 1.4f);
							serverWorld.m_5594_(null, user.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2f);

							// Cursed Energy Use
							if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
								// Normal shots cost 20 less than max-output ones: 25 + 0.6 ×
								// output, rounded the same way, e.g. 85 at output 100.
								entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(),
										entity.m_9236_().m_7654_(), entity), "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(25 + output * 0.6));
							}
						}
					}
				}
			}
		}
	}

	// Runs a command as the entity and collects the text it prints
	private static String executeCommandGetResult(Entity entity, String command) {
		// Every message the command sends is appended with no separator, so two printed lines come
		// back joined. If the guard fails or nothing is printed, the result is empty, and the
		// numeric parses above then keep their defaults.
		StringBuilder result = new StringBuilder();
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			CommandSource dataConsumer = new CommandSource() {
				@Override
				public void m_213846_(Component message) {
					result.append(message.getString());
				}

				@Override
				public boolean m_6999_() {
					return true;
				}

				@Override
				public boolean m_7028_() {
					return true;
				}

				@Override
				public boolean m_6102_() {
					return false;
				}
			};
			// The command runs as the entity, at its position, with permission level 4, and its
			// messages go to dataConsumer and not to the entity.
			entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(dataConsumer, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(),
					entity), command);
		}
		return result.toString();
	}
}
