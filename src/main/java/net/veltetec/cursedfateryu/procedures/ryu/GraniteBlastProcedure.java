/*
 * Casts the granite blast ability for a server player by reading its energy colour, Max, Flow and
 * Chant states and damage boost from cursedfate commands whose printed text is captured. The cast
 * then pays its cost, sets a cooldown and spawns one projectile, with photon effects and two
 * sounds. A bar pays the cost when the player has at least one; otherwise cursed energy pays it,
 * but only when the player has at least 80 plus 0.6 times Output. Both paths set the persistent
 * simpleCheck flag before paying, so a repeat call returns early while the flag stays set. When
 * Max, Chant, Flow and the shooter's m_6047_ state are all true, the cast calls
 * GraniteMaxBeamProcedure.start instead of firing a projectile.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import java.text.DecimalFormat;

import net.veltetec.cursedfateryu.entity.custom.ChantGraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.GraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.MaxChantGraniteblastProjEntity;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class GraniteBlastProcedure {
	/**
	 * Entry point; x, y and z are never read, because every position comes from the entity. Only a
	 * ServerPlayer gets past the check below, so each later LivingEntity or ServerPlayer test on
	 * the same entity always succeeds.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		if (entity instanceof ServerPlayer _player) {
			// === Bar Check ===
			OverHeatBarVariables.OverHeatData _vars = OverHeatBarVariables.get(_player);
			// Trimmed and lower-cased so that text such as " Red" still matches the red case; an
			// empty result falls through to the default.
			String energyColour = executeCommandGetResult(_player, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();

			String color;
			String ShootColor;
			// color selects the photon impact effect, placed 1.6 up, and ShootColor selects the
			// shoot effect, placed 1.8 up. Any unlisted colour, including empty text, gets the
			// same blue pair as the blue case.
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
					color = "blueimpacteffect";
                    ShootColor = "ryushooteffect";
				}
			}

			// Bar path. The energy condition below is tried only when no bar is left, so a
			// player with a bar never spends cursed energy here.
			if (_vars.getBars() >= 1) {
				// Prevent double cast
				if (entity.getPersistentData().m_128471_("simpleCheck")) {
					// Returns before any bar is removed, so a blocked cast costs nothing.
					return;
				}
				// Set before paying. This method never clears the flag, so later casts stay
				// blocked until something else resets simpleCheck.
				entity.getPersistentData().m_128379_("simpleCheck", true);

				// Remove one bar successfully
				_vars.removeBars(1);
				// Sends the reduced bar count through sync before the rest of the cast runs.
				_vars.sync(_player);

				// The output must equal "true" exactly, with no trimming, so any other text,
				// including an empty result, counts as false.
				boolean Max = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");
				boolean flow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
				boolean chant = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Chant").equals("true");
				double MaxCooldown = 0.0;

				if (Max) {
					if (world instanceof ServerLevel) {
						if (entity instanceof LivingEntity livingShooter2) {
							// The non-short-circuit & evaluates every operand. The full combo adds
							// 38 to the cooldown and removes 3 more bars, which makes 4 bars in
							// total for this cast.
							if (chant & flow & livingShooter2.m_6047_()) {
								MaxCooldown += 38.0;
								_vars.removeBars(3);
								_vars.sync(_player);
							}
						}
					}
				}

				// The cooldown sent is 1, or 39 with the full combo, and DecimalFormat("#")
				// prints it with no decimals. This command runs on CommandSource.f_80164_, so
				// its output is not captured the way executeCommandGetResult captures it.
				// Runs only when not client-side and a server is present; otherwise no
				// cooldown is set.
				if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
				    entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
				            entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(), entity.m_5446_(),
				            entity.m_9236_().m_7654_(), entity),
				            ("/cursedfate Addon SetCooldown " + new DecimalFormat("#").format(1 + MaxCooldown)));
				}

				if (world instanceof ServerLevel _level) {
					if (entity instanceof LivingEntity livingShooter) {
						// Retrieve projectile modifiers
						float innate = 0;
						try {
							// The boost stays 0 when the output is empty or not a number, because
							// parseFloat throws and the catch ignores it.
							innate = Float.parseFloat(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
						} catch (Exception ignored) {}

						// Reads the same three states again with fresh commands instead of reusing
						// Max, flow and chant.
						boolean isMax = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");
						boolean isFlow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
						boolean isChant = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Chant").equals("true");

						if (isMax) {
							if (livingShooter instanceof ServerPlayer serverPlayer) {
								// With the full combo, the beam replaces the projectile, the
								// effects and the sounds, but the bar and the cooldown have
								// already been paid.
								if (isChant & isMax & isFlow & livingShooter.m_6047_()) {
									GraniteMaxBeamProcedure.start(serverPlayer);
									return;
								}

		    					// Fire projectiles from the shooter's position
								for (int i = 0; i < 1; i++) {
									// Max speed is 4.5, or 5.5 with Flow.
									float Speed = 4.5f;
									if (isFlow) {
										Speed = Speed + 1;
									}

									// Chant selects MaxChantGraniteblastProjEntity; without Chant,
									// Max uses ChantGraniteblastProjEntity. Both deal 14 plus half
									// the boost, so a boost of 6 gives 17.
									if (isChant) {
										MaxChantGraniteblastProjEntity magicProjectile = new MaxChantGraniteblastProjEntity(_level, livingShooter);

		                                float damage = 14 + (innate * 0.5f);
		                                Vec3 look = livingShooter.m_20154_();

		                                // set damage
		                                magicProjectile.setBaseDamage(damage);

		                                // spawn math logic
		                                magicProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());

		                                // shoot magic projectile
		                                magicProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
			                            // The projectile was placed at the shooter's x and z, 0.1
			                            // below the m_20188_ height, and sent along the look
			                            // vector at Speed with 0 as the last argument; it only
			                            // enters the world once added here.
			                            _level.m_7967_(magicProjectile);
									} else {
										ChantGraniteblastProjEntity magicProjectile = new ChantGraniteblastProjEntity(_level, livingShooter);

		                                float damage = 14 + (innate * 0.5f);
		                                Vec3 look = livingShooter.m_20154_();

		                                // set damage
		                                magicProjectile.setBaseDamage(damage);

		                                // spawn math logic
		                                magicProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());

		                                // shoot magic projectile
		                                magicProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
		                                _level.m_7967_(magicProjectile);
		            				}
	            				}

								// Each photon fx command runs as the shooter at its position:
								// first the shoot effect 1.8 above, then the impact effect 1.6
								// above.
								if (!_level.m_5776_()) {
									_level.m_7654_().m_129892_().m_230957_(
											_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
											"photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 0 0 1 1 1 0 true true forward");
								}

								if (!_level.m_5776_()) {
									_level.m_7654_().m_129892_().m_230957_(
											_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
											"photon fx photon:" + color + " entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
								}

								// Both sounds play at the shooter's block position in the PLAYERS
								// category; the second is quieter at 0.5 and pitched to 2.
								_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1, 1.4f);
								_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2f);

	        	        	}
	        	    	} else {
	        	        	// Without Max, GraniteblastProjEntity deals 7 plus half the boost and
	        	        	// flies at 3, or 4 with Flow.
	        	        	for (int i = 0; i < 1; i++) {
	        	            	GraniteblastProjEntity magicProjectile = new GraniteblastProjEntity(_level, livingShooter);

	        	            	float damage = 7 + (innate * 0.5f);
								float Speed = 3.0f;

								if (isFlow) {
									Speed = Speed + 1;
								}

	                        	Vec3 look = livingShooter.m_20154_();

	                        	// set damage
	                        	magicProjectile.setBaseDamage(damage);

	                        	// spawn math logic
	                        	magicProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());

						    	// With Chant, a ChantGraniteblastProjEntity with 2 more damage
						    	// goes out instead, for example 9 at boost 0, and the
						    	// GraniteblastProjEntity built above is never added to the level.
						    	if (isChant) {
									ChantGraniteblastProjEntity LargeBlastProjectile = new ChantGraniteblastProjEntity(_level, livingShooter);

     	                         	LargeBlastProjectile.setBaseDamage(damage + 2);
		                            LargeBlastProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());
	    	                        LargeBlastProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
	        	                    _level.m_7967_(LargeBlastProjectile);
				            	} else {
	                            	// shoot magic projectile
	                            	magicProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
	            	                _level.m_7967_(magicProjectile);
	        	        		}
	    	        		}

							// The effects and sounds here match the ones on the Max branch.
							if (!_level.m_5776_()) {
								_level.m_7654_().m_129892_().m_230957_(
										_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
										"photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 0 0 1 1 1 0 true true forward");
							}

							if (!_level.m_5776_()) {
								_level.m_7654_().m_129892_().m_230957_(
										_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
										"photon fx photon:" + color + " entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
							}

							_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1, 1.4f);
							_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2f);

						}
	    			}
	    		}
			} else if (80.0 + new Object() {
				// Parses the trimmed text and returns 0.0 on any exception.
				double convert(String s) {
					try {
						return Double.parseDouble(s.trim());
					} catch (Exception e) {
						return 0.0;
					}
				}
			}.convert(new Object() {
				// Same capture as executeCommandGetResult: messages sent to the source are
				// appended, and the joined text is returned, or empty when the entity is
				// client-side or has no server.
				public String getResult(Entity _ent, String cmd) {
					StringBuilder result = new StringBuilder();
				    if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
				        CommandSource dataConsumer = new CommandSource() {
				            @Override public void m_213846_(Component component) {result.append(component.getString());}
				            @Override public boolean m_6999_() {return true;}
				            @Override public boolean m_7028_() {return true;}
				            @Override public boolean m_6102_() {return false;}
				        };
				        _ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(dataConsumer, _ent.m_20182_(), _ent.m_20155_(),
				                _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(), _ent.m_5446_(),
				                _ent.m_9236_().m_7654_(), _ent),
				                cmd);
				    }
					return result.toString();
				}
			}.getResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output")) * 0.6 <= new Object() {
				double convert(String s) {
					try {
						return Double.parseDouble(s.trim());
					} catch (Exception e) {
						return 0.0;
					}
				}
			}.convert(new Object() {
				public String getResult(Entity _ent, String cmd) {
					StringBuilder result = new StringBuilder();
				    if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
				        CommandSource dataConsumer = new CommandSource() {
				            @Override public void m_213846_(Component component) {result.append(component.getString());}
				            @Override public boolean m_6999_() {return true;}
				            @Override public boolean m_7028_() {return true;}
				            @Override public boolean m_6102_() {return false;}
				        };
				        _ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(dataConsumer, _ent.m_20182_(), _ent.m_20155_(),
				                _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(), _ent.m_5446_(),
				                _ent.m_9236_().m_7654_(), _ent),
				                cmd);
				    }
					return result.toString();
				}
			}.getResult(entity, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"))) {
				// Prevent double cast
				if (entity.getPersistentData().m_128471_("simpleCheck")) {
					// As on the bar path, a blocked cast returns before any energy is taken.
					return;
				}
				entity.getPersistentData().m_128379_("simpleCheck", true);

				// === Subtract the flat cost ===
				boolean Max = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");
				boolean flow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
				boolean chant = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Chant").equals("true");
				// The full combo adds 500 to the energy cost.
				double MaxCost = 0.0;

				if (Max) {
					if (world instanceof ServerLevel) {
						if (entity instanceof LivingEntity livingShooter2) {
							if (chant & flow & livingShooter2.m_6047_()) {
								MaxCost += 500.0;
							}
						}
					}
				}

				if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
				    // Subtracts 80 + MaxCost + 0.6 × Output, sent as a negative amount. Output
				    // 100 gives -140, or -640 with the full combo. Output is read again by a
				    // fresh command here.
				    entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
				            entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(), entity.m_5446_(),
				            entity.m_9236_().m_7654_(), entity),
				            ("/cursedfate Addon AddCursedEnergy @s -" + (new DecimalFormat("#").format(80.0 + MaxCost + new Object() {
        							// Third copy of the parse helper; if Output fails to parse, it
        							// adds nothing to the cost.
        							double convert(String s) {
        								try {
        									return Double.parseDouble(s.trim());
        								} catch (Exception e) {
        									return 0.0;
        								}
        							}
        						}.convert(new Object() {
        							public String getResult(Entity _ent, String cmd) {
        								StringBuilder result = new StringBuilder();
        							    if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
        							        CommandSource dataConsumer = new CommandSource() {
        							            @Override public void m_213846_(Component component) {result.append(component.getString());}
        							            @Override public boolean m_6999_() {return true;}
        							            @Override public boolean m_7028_() {return true;}
        							            @Override public boolean m_6102_() {return false;}
        							        };
        							        _ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(dataConsumer, _ent.m_20182_(), _ent.m_20155_(),
        							                _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(), _ent.m_5446_(),
        							                _ent.m_9236_().m_7654_(), _ent),
        							                cmd);
        							    }
        								return result.toString();
        							}
        						}.getResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output")) * 0.6))));
				}

				// === Set cooldown ===
				double MaxCooldown = 0.0;

				// On the energy path the base cooldown is 14; Max adds 14 and the full combo adds
				// 40 more, so SetCooldown receives 14, 28 or 68.
				if (Max) {
					MaxCooldown += 14;

					if (world instanceof ServerLevel) {
						if (entity instanceof LivingEntity livingShooter2) {
							if (chant & flow & livingShooter2.m_6047_()) {
								MaxCooldown += 40;
							}
						}
					}
				}

				if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
				    // The command runs on the same uncaptured source as the bar path's
				    // SetCooldown, and only when not client-side and a server is present.
				    entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
				            entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(), entity.m_5446_(),
				            entity.m_9236_().m_7654_(), entity),
				            ("/cursedfate Addon SetCooldown " + new DecimalFormat("#").format(14 + MaxCooldown)));
				}

				// === Fire projectiles ===
				if (world instanceof ServerLevel _level) {
					if (entity instanceof LivingEntity livingShooter) {
						// Retrieve projectile modifiers
						float innate = 0;
						try {
							// Falls back to 0 on empty or non-numeric output, as on the bar path.
							innate = Float.parseFloat(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
						} catch (Exception ignored) {}

						// Uses the Max, flow and chant values read before payment instead of
						// reading them again.
						if (Max) {
							// Speed is set before the beam check: 4.5, or 5.5 with flow.
							float Speed = 4.5f;

							if (flow) {
								Speed = Speed + 1;
							}
							if (livingShooter instanceof ServerPlayer serverPlayer) {
								// The beam replaces the projectile after the energy and the
								// cooldown have already been spent.
								if (chant & Max & flow & livingShooter.m_6047_()) {
									GraniteMaxBeamProcedure.start(serverPlayer);
									return;
								}
		    					// Fire projectiles from the shooter's position
								for (int i = 0; i < 1; i++) {
								// The projectile choice and the damage of 14 plus half the boost
								// match the bar path's Max branch.
								if (chant) {
									MaxChantGraniteblastProjEntity magicProjectile = new MaxChantGraniteblastProjEntity(_level, livingShooter);

		                                float damage = 14 + (innate * 0.5f);
		                                Vec3 look = livingShooter.m_20154_();

		                                // set damage
		                                magicProjectile.setBaseDamage(damage);

		                                // spawn math logic
		                                magicProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());

		                                // shoot magic projectile
		                                magicProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
			                            _level.m_7967_(magicProjectile);
									} else {
										ChantGraniteblastProjEntity magicProjectile = new ChantGraniteblastProjEntity(_level, livingShooter);

		                                float damage = 14 + (innate * 0.5f);
		                                Vec3 look = livingShooter.m_20154_();

		                                // set damage
		                                magicProjectile.setBaseDamage(damage);

		                                // spawn math logic
		                                magicProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());

		                                // shoot magic projectile
		                                magicProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
		                                _level.m_7967_(magicProjectile);
		            				}
	            				}

								// Shoot effect at 1.8 and impact effect at 1.6 in the chosen
								// colour, as on the bar path.
								if (!_level.m_5776_()) {
									_level.m_7654_().m_129892_().m_230957_(
											_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
											"photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 0 0 1 1 1 0 true true forward");
								}

								if (!_level.m_5776_()) {
									_level.m_7654_().m_129892_().m_230957_(
											_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
											"photon fx photon:" + color + " entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
								}

								// Same two sounds as the other branches.
								_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1, 1.4f);
								_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2f);
	        	        	}
	        	    	} else {
	        	        	for (int i = 0; i < 1; i++) {
	        	            	// Built every time, but added to the level only when chant is
	        	            	// false.
	        	            	GraniteblastProjEntity magicProjectile = new GraniteblastProjEntity(_level, livingShooter);

	        	            	float damage = 7 + (innate * 0.5f);
								float Speed = 3.0f;

								if (flow) {
									Speed = Speed + 1;
								}

	                        	Vec3 look = livingShooter.m_20154_();

	                        	// set damage
	                        	magicProjectile.setBaseDamage(damage);

	                        	// spawn math logic
	                        	magicProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());

						    	// Chant swaps in ChantGraniteblastProjEntity with damage + 2 at
						    	// the same speed and position.
						    	if (chant) {
									ChantGraniteblastProjEntity LargeBlastProjectile = new ChantGraniteblastProjEntity(_level, livingShooter);

     	                         	LargeBlastProjectile.setBaseDamage(damage + 2);
		                            LargeBlastProjectile.m_6034_(livingShooter.m_20185_(), livingShooter.m_20188_() - 0.1, livingShooter.m_20189_());
	    	                        LargeBlastProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
	        	                    _level.m_7967_(LargeBlastProjectile);
				            	} else {
	                            	// shoot magic projectile
	                            	magicProjectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, Speed, 0);
	            	                _level.m_7967_(magicProjectile);
	        	        		}
	    	        		}

							// Effects run as the shooter whichever projectile was spawned.
							if (!_level.m_5776_()) {
								_level.m_7654_().m_129892_().m_230957_(
										_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
										"photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 0 0 1 1 1 0 true true forward");
							}

							if (!_level.m_5776_()) {
								_level.m_7654_().m_129892_().m_230957_(
										_level.m_7654_().m_129893_().m_81329_(livingShooter).m_81348_(livingShooter.m_20182_()).m_81327_(_level).m_81324_(),
										"photon fx photon:" + color + " entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
							}

							// Same two sounds as the other branches.
							_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1, 1.4f);
							_level.m_5594_(null, livingShooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2f);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs command as the entity at permission level 4 and returns all text sent to its source,
	 * joined with no separator. It returns an empty string on the client side or when the entity
	 * has no server, and callers read that as false, 0 or the default colour.
	 */
	private static String executeCommandGetResult(Entity entity, String command) {
		StringBuilder result = new StringBuilder();
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			// Source whose m_213846_ appends each message's text to result; the three boolean
			// overrides return fixed answers.
			CommandSource dataConsumer = new CommandSource() {
				@Override
				public void m_213846_(Component component) {
					result.append(component.getString());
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
			// The text appended during this call is what the method returns; a command that sends
			// nothing leaves the result empty.
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(dataConsumer, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null,
							4, entity.m_7755_().getString(), entity.m_5446_(),
							entity.m_9236_().m_7654_(), entity),
					command);
		}
		return result.toString();
	}
}
