Feature: Runner

  Scenario: Passing
    Given a step that passes

  Scenario: Failing
    Given a step that fails
