package flow

/** A step of a two-step verification setup flow. */
interface MfaFlowStep
