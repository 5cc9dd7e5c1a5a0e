/*
 * Performs a slam ability for an entity. It first runs a one-time cursed-energy check that spends
 * energy and sets a cooldown. It then reads the entity's chant, maximum-output and flow flags by
 * running /cursedfate commands as that entity and capturing the text they print. Maximum output
 * gives the strong slam: damage and optional knockback to nearby living entities, optional block
 * breaking in an ellipsoid, a launch along the view direction and a hand-off to
 * GrandSlamEventProcedure. Without maximum output, the chant flag picks a weaker slam; otherwise
 * the work goes to ChestSlamEventProcedure.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.init.CursedfateModMobEffects;

import java.text.DecimalFormat;
import java.util.List;

import net.veltetec.cursedfateryu.RyuConfig;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static code; the only state carried between calls is the simpleCheck flag in the
 * entity's persistent data, plus whatever the cursedfate commands keep.
 */
public class GrandSlamProcedure {

	/**
	 * x, y and z are never read; every position comes from the entity. The energy, cooldown and
	 * flag steps run for any non-null entity, but the slam itself needs a ServerLevel world and a
	 * LivingEntity.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		// A null entity ends the call before any command runs or any flag is touched.
		if (entity == null) {
			return;
		}

		// Cursed energy cost check, runs only once until simpleCheck is cleared
		if (60.0 + new Object() {
			// convert parses the trimmed captured text, and empty or non-numeric output gives 0
			// instead of an exception. The enclosing condition needs 60 + 0.6 × Output to be at
			// most the CursedEnegry value, with simpleCheck still false. For Output 50 that is 60
			// + 30 = 90, so at least 90 energy is required.
			double convert(String s) {
				try {
					return Double.parseDouble(s.trim());
				} catch (Exception e) {
					return 0;
				}
			}

		}.convert(new Object() {
			// getResult runs _command through a CommandSource whose message callback appends every
			// feedback line to _result, so the printed text becomes the return value.
			public String getResult(Entity _ent, String _command) {
				StringBuilder _result = new StringBuilder();
				// The command only runs when this guard holds and a server is present; otherwise
				// _result stays empty and convert turns that into 0.
				if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
					CommandSource _dataConsumer = new CommandSource() {
						public void m_213846_(Component message) {
							_result.append(message.getString());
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
					// The source stack uses the entity's position, rotation and names with
					// permission level 4 and the entity as executor, so @s in the command resolves
					// to this entity.
					_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(_dataConsumer, _ent.m_20182_(), _ent.m_20155_(),
							_ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(), _ent.m_5446_(),
							_ent.m_9236_().m_7654_(), _ent), _command);
				}
				// All feedback is concatenated with no separators, so several lines would run
				// together and usually fail to parse, giving 0.
				return _result.toString();
			}
		}.getResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output")) * (0.6) <= new Object() {
			double convert(String s) {
				try {
					return Double.parseDouble(s.trim());
				} catch (Exception e) {
					return 0;
				}
			}

		}.convert(new Object() {
			public String getResult(Entity _ent, String _command) {
				StringBuilder _result = new StringBuilder();
				if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
					CommandSource _dataConsumer = new CommandSource() {
						public void m_213846_(Component message) {
							_result.append(message.getString());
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
					_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(_dataConsumer, _ent.m_20182_(), _ent.m_20155_(),
							_ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(), _ent.m_5446_(),
							_ent.m_9236_().m_7654_(), _ent), _command);
				}
				return _result.toString();
			}
		}.getResult(entity, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"))
				&& !(entity.getPersistentData().m_128471_("simpleCheck"))) {
			// simpleCheck is set before the energy is spent and nothing in this method resets
			// it. After one pass, every later call stops at the condition above.
			entity.getPersistentData().m_128379_("simpleCheck", true);
			if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
				// Spends 60 + 0.6 × Output energy by sending a negative amount, with Output
				// read again here. DecimalFormat("#") rounds half-even to a whole number:
				// Output 75 gives 60 + 45 = 105, and Output 42.5 gives 85.5, sent as 86.
				entity.m_20194_().m_129892_().m_230957_(
						new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
								entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(),
								entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
						"/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#")
								.format(60 + (new Object() {
									double convert(String s) {
										try {
											return Double.parseDouble(s.trim());
										} catch (Exception e) {
											return 0;
										}
									}

								}.convert(new Object() {
									public String getResult(Entity _ent, String _command) {
										StringBuilder _result = new StringBuilder();
										if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
											CommandSource _dataConsumer = new CommandSource() {
												public void m_213846_(Component message) {
													_result.append(message.getString());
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
											_ent.m_20194_().m_129892_()
													.m_230957_(
															new CommandSourceStack(_dataConsumer, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel
																	? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(),
																	_ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent),
															_command);
										}
										return _result.toString();
									}
								}.getResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output"))) * (0.6)));
			}

			// --- Flags ---
			boolean chant = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Chant").equals("true");
			// Each flag is true only when the captured text is exactly "true"; empty output, as
			// when no server is present, counts as false.
			boolean Max = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");
			boolean flow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");

			// The cooldown is a base of 2 plus 5 for chant, 16 for maximum output and 5 for flow.
			// All three flags give 2 + 26 = 28; none gives 2.
			float extraCooldown = 0.0f;
			if (chant)
				extraCooldown += 5.0f;
			if (Max)
				extraCooldown += 16.0f;
			if (flow)
				extraCooldown += 5.0f;

			if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
				entity.m_20194_().m_129892_().m_230957_(
						new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
								entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(),
								entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
						"/cursedfate Addon SetCooldown " + new DecimalFormat("#").format(2 + extraCooldown));
			}
			// Main logic
			if (world instanceof ServerLevel level && entity instanceof LivingEntity shooter) {
				// The same three flags are read again with fresh commands instead of reusing
				// chant, Max and flow. On other worlds or non-living entities, only the cost and
				// cooldown above take effect.
				boolean maxOutput = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");
				boolean flowCheck = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
				boolean chantCheck = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Chant").equals("true");

				// Maximum output takes precedence over chant; inside this branch, chant only
				// decides which event procedure starts at the end.
				if (maxOutput) {
					// --- MAX OUTPUT ---
					shooter.m_21011_(InteractionHand.MAIN_HAND, true);

					// A missing or non-float innate boost leaves innate at 0, so damage falls back
					// to the base value.
					float innate = 0;
					try {
						innate = Float.parseFloat(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
					} catch (Exception ignored) {
					}

					float HardnessBreak = 0.0f;
					// HardnessBreak stays 0, so the hardness cap below is a fixed 5. Damage is
					// formatted with DecimalFormat("#") when sent, so 4 + 1.5 = 5.5 goes out as 6.
					float damage = 4.0F + innate;
					// Flow widens the horizontal reach from 3 to 3.5 and adds 0.5 to the launch
					// multiplier.
					float radius = 3.0f;
					if (flowCheck) {
						radius += 0.5f;
					} // Bigger radius
					float JumpPower = 0.0f;
					if (flowCheck) {
						JumpPower += 0.5f;
					}
					// Target entities in radius (eye level)
					Vec3 center = new Vec3(shooter.m_20185_(), shooter.m_20186_() + 1.0, shooter.m_20189_());
					// The query box reaches radius blocks sideways and 2.5 up and down from a
					// point one block above the shooter's feet, so corners count as well. The
					// filter excludes only the caster.
					List<LivingEntity> targets = world.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 2.5, radius),
							e -> e != entity);

					// For each target, the damage command runs with the target as @s and the
					// shooter's display name as the next argument.
					for (LivingEntity target : targets) {
						if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
							target.m_20194_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_, target.m_20182_(), target.m_20155_(),
											target.m_9236_() instanceof ServerLevel sl ? sl : null, 4, target.m_7755_().getString(), target.m_5446_(),
											target.m_20194_(), target),
									"/cursedfate Addon DealDamageInnate @s " + shooter.m_5446_().getString() + " "
											+ new DecimalFormat("#").format(damage));
						}
						if (flowCheck) {
							// Knockback points from shooter to target with the vertical part
							// dropped, so a height difference never tilts the push.
							Vec3 knockbackDirection = target.m_20182_().m_82546_(shooter.m_20182_());
							knockbackDirection = new Vec3(knockbackDirection.f_82479_, 0, knockbackDirection.f_82481_);
							// A target almost straight above or below the shooter gives a
							// near-zero horizontal vector that cannot be normalized, so it gets no
							// knockback. Otherwise a direction of (3, 0, 4) becomes (0.6, 0, 0.8)
							// and yields a push of (0.9, 0.55, 1.2).
							if (knockbackDirection.m_82556_() > 1.0E-4) {
								knockbackDirection = knockbackDirection.m_82541_();
								double knockbackStrength = 1.5;
								double upwardStrength = 0.55;
								Vec3 knockback = new Vec3(
									knockbackDirection.f_82479_ * knockbackStrength,
									upwardStrength,
									knockbackDirection.f_82481_ * knockbackStrength
								);
								// The push is added to the target's current velocity rather than
								// replacing it.
								target.m_20256_(target.m_20184_().m_82549_(knockback));
								target.f_19864_ = true; // force velocity sync to client
							}
						}
					}

					// Block breaking depends on the WORLD_DESTRUCTION config value, while damage
					// and knockback happen regardless.
					if (RyuConfig.WORLD_DESTRUCTION.get()) {
						// Block destruction in an ellipsoid around the center
						int blockRadius = Mth.m_14167_(radius);
						double heightRadius = 2.25;
						// The loop box only has to enclose the ellipsoid; the exact test below
						// decides which blocks are hit.
						BlockPos min = BlockPos.m_274561_(center.f_82479_ - blockRadius, center.f_82480_ - Mth.m_14165_(heightRadius), center.f_82481_ - blockRadius);
						BlockPos max = BlockPos.m_274561_(center.f_82479_ + blockRadius, center.f_82480_ + Mth.m_14165_(heightRadius), center.f_82481_ + blockRadius);
						for (BlockPos pos : BlockPos.m_121940_(min, max)) {
							// Distances are measured from each block's centre, hence the + 0.5 on
							// every axis.
							double dx = pos.m_123341_() + 0.5 - center.f_82479_;
							double dy = pos.m_123342_() + 0.5 - center.f_82480_;
							double dz = pos.m_123343_() + 0.5 - center.f_82481_;
							// Ellipsoid test with horizontal semi-axis radius and vertical
							// semi-axis 2.25. With radius 3, a block centred 2.5 east and 1.5
							// south scores 6.25/9 + 2.25/9 ≈ 0.94 and breaks; one 2.5 east and 2.5
							// south scores about 1.39 and stays.
							if ((dx * dx) / (radius * radius) + (dy * dy) / (heightRadius * heightRadius) + (dz * dz) / (radius * radius) <= 1.0) {
								BlockState state = level.m_8055_(pos);
								if (!state.m_60795_()) {
									float hardness = state.m_60800_(level, pos);
									// Only destroy blocks that are not unbreakable (hardness >= 0)
									if (hardness >= 0 && hardness <= 5 + HardnessBreak) {
										// This branch passes false as the second argument, while
										// the chant branch passes true.
										level.m_46961_(pos, false);
									}
								}
							}
						}
					}

					// Launch the shooter along the view direction unless crouching
					Vec3 look = shooter.m_20154_();
					// The launch adds the look vector scaled by 2, or 2.5 with flow, to the
					// current velocity, so looking down drives the shooter downward. The event
					// procedure below only starts when this launch happens.
					if (!(shooter.m_6047_())) {
						Vec3 recoil = look.m_82490_(2.0F + JumpPower);
						
						shooter.m_20256_(shooter.m_20184_().m_82520_(recoil.f_82479_, recoil.f_82480_, recoil.f_82481_));
						shooter.f_19864_ = true;

						// Only server players get a follow-up event, and the chant flag selects
						// startChant over start.
						if (shooter instanceof ServerPlayer serverPlayer) {
							if (!chantCheck) {
								GrandSlamEventProcedure.start(serverPlayer);
							} else {
								GrandSlamEventProcedure.startChant(serverPlayer);
							}
						}

					}

					// Apply shake to self
					shooter.m_7292_(new MobEffectInstance(CursedfateModMobEffects.SHAKE.get(), 10, 0, true, false));

					// Sound
					level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 2.0F);
					// Two fx commands follow: a shockwave with a y offset of 0.1 and a wind flash
					// with a y offset of 1.2, each sent only when this guard holds.
					if (!level.m_5776_()) {
						level.m_7654_().m_129892_().m_230957_(
								level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(),
								"photon fx photon:shockwave entity @s 0 0.1 0 0 0 0 1 1 1 0 true true forward");
					}
					if (!level.m_5776_()) {
						level.m_7654_().m_129892_().m_230957_(
								level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(),
								"photon fx photon:windflash1 entity @s 0 1.2 0 0 0 0 1 1 1 0 true true forward");
					}

				} else if (!chantCheck) {
					// --- BASIC GRAND SLAM ---
					if (shooter instanceof ServerPlayer serverPlayer) {
						// Without maximum output or chant, the slam is delegated entirely to
						// ChestSlamEventProcedure, and only for server players. Other living
						// entities get nothing beyond the energy cost and cooldown.
						ChestSlamEventProcedure.start(serverPlayer);
					}

				} else {

					// Chant without maximum output gives a weaker slam centred on the caster; the
					// innate boost is read the same way as above.
					float innate = 0;
					try {
						innate = Float.parseFloat(executeCommandGetResult(shooter, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
					} catch (Exception ignored) {
					}

					float HardnessBreak = 0.0f;
					// Base damage 2, radius 2.5 (2.7 with flow) and a hardness cap of 1.25 are all
					// smaller than in the maximum-output branch. Knockback strength is unchanged.
					float damage = 2.0F + innate;
					float radius = 2.5f;
					if (flowCheck) {
						radius += 0.2f;
					} // Bigger radius
					float JumpPower = 0.0f;
					if (flowCheck) {
						JumpPower += 0.5f;
					}
					// Target entities in radius (eye level)
					Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_());
					// Target selection, damage and knockback follow the same rules as the
					// maximum-output branch, only with this smaller radius.
					List<LivingEntity> targets = world.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 2.5, radius),
							e -> e != entity);

					for (LivingEntity target : targets) {
						if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
							target.m_20194_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_, target.m_20182_(), target.m_20155_(),
											target.m_9236_() instanceof ServerLevel sl ? sl : null, 4, target.m_7755_().getString(), target.m_5446_(),
											target.m_20194_(), target),
									"/cursedfate Addon DealDamageInnate @s " + shooter.m_5446_().getString() + " "
											+ new DecimalFormat("#").format(damage));
						}
						if (flowCheck) {
							Vec3 knockbackDirection = target.m_20182_().m_82546_(shooter.m_20182_());
							knockbackDirection = new Vec3(knockbackDirection.f_82479_, 0, knockbackDirection.f_82481_);
							if (knockbackDirection.m_82556_() > 1.0E-4) {
								knockbackDirection = knockbackDirection.m_82541_();
								double knockbackStrength = 1.5;
								double upwardStrength = 0.55;
								Vec3 knockback = new Vec3(
									knockbackDirection.f_82479_ * knockbackStrength,
									upwardStrength,
									knockbackDirection.f_82481_ * knockbackStrength
								);
								target.m_20256_(target.m_20184_().m_82549_(knockback));
								target.f_19864_ = true; // force velocity sync to client
							}
						}
					}

					if (RyuConfig.WORLD_DESTRUCTION.get()) {
						// Block destruction in an ellipsoid around the center
						int blockRadius = Mth.m_14167_(radius);
						double heightRadius = 2.25;
						BlockPos min = BlockPos.m_274561_(center.f_82479_ - blockRadius, center.f_82480_ - Mth.m_14165_(heightRadius), center.f_82481_ - blockRadius);
						BlockPos max = BlockPos.m_274561_(center.f_82479_ + blockRadius, center.f_82480_ + Mth.m_14165_(heightRadius), center.f_82481_ + blockRadius);
						for (BlockPos pos : BlockPos.m_121940_(min, max)) {
							double dx = pos.m_123341_() + 0.5 - center.f_82479_;
							double dy = pos.m_123342_() + 0.5 - center.f_82480_;
							double dz = pos.m_123343_() + 0.5 - center.f_82481_;
							if ((dx * dx) / (radius * radius) + (dy * dy) / (heightRadius * heightRadius) + (dz * dz) / (radius * radius) <= 1.0) {
								BlockState state = level.m_8055_(pos);
								if (!state.m_60795_()) {
									float hardness = state.m_60800_(level, pos);
									// Only destroy blocks that are not unbreakable (hardness >= 0)
									if (hardness >= 0 && hardness <= 1.25 + HardnessBreak) {
										// Here the second argument is true, unlike in the
										// maximum-output branch.
										level.m_46961_(pos, true);
									}
								}
							}
						}
					}

					// Launch the shooter along the view direction
					Vec3 look = shooter.m_20154_();
					// Unlike the maximum-output branch, there is no crouch check and no event
					// procedure, so this launch always applies.
					Vec3 recoil = look.m_82490_(2.0F + JumpPower);

					shooter.m_20256_(shooter.m_20184_().m_82520_(recoil.f_82479_, recoil.f_82480_, recoil.f_82481_));

					shooter.f_19864_ = true; // Force velocity update for all clients

					// Apply shake to self
					shooter.m_7292_(new MobEffectInstance(CursedfateModMobEffects.SHAKE.get(), 10, 0, true, false));

					// Sound
					level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 2.0F);
					// Same two fx commands and offsets as the maximum-output branch.
					if (!level.m_5776_()) {
						level.m_7654_().m_129892_().m_230957_(
								level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(),
								"photon fx photon:shockwave entity @s 0 0.1 0 0 0 0 1 1 1 0 true true forward");
					}
					if (!level.m_5776_()) {
						level.m_7654_().m_129892_().m_230957_(
								level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(),
								"photon fx photon:windflash1 entity @s 0 1.2 0 0 0 0 1 1 1 0 true true forward");
					}

				}
			}
		}
	}

	// Helper for running commands and capturing output
	private static String executeCommandGetResult(Entity entity, String command) {
		// Standalone form of the inline capture pattern. It returns the concatenated feedback, or
		// an empty string when the guard fails, which callers treat as false or as a failed parse.
		StringBuilder result = new StringBuilder();
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			CommandSource dataConsumer = new CommandSource() {
				public void m_213846_(Component message) {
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
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(dataConsumer, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(),
							entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					command);
		}
		// Feedback lines are joined without separators, so a multi-line reply never equals "true"
		// and usually fails to parse as a float.
		return result.toString();
	}
}
